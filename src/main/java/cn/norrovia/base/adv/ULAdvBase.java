package cn.norrovia.base.adv;

import cn.norrovia.base.ULModuleBase;

/**
 * 广告模块基类（一个广告平台）
 */
public abstract class ULAdvBase extends ULModuleBase {

    /**
     * 注册游戏调用广告的事件
     */
    public abstract void addListener();

    /**
     * 通知该平台的广告对象平台初始化结果
     */
    public abstract void notifyInitState(boolean state);
}

package cn.norrovia.base.adv;

/**
 * 一条原生广告的加载对象
 */
public interface ULAdvINativeObjectItem {
    /**
     * 加载，结果通过ULAdvINativeItemCallBack返回
     */
    void loadAdv();

    /**
     * 广告被点击
     */
    void onClick();
}

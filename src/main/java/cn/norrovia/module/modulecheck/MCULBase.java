/*
 * Abstract contract for one module's check view: MCULManager calls initView, then updateUi, adds
 * getGroupLayout to the panel, and calls removeView on close.
 */
package cn.norrovia.module.modulecheck;

import android.view.View;

/**
 * 模块检查基类：一个模块在检查面板中的界面
 */
public abstract class MCULBase {

  /**
   * 该模块检查界面的根布局，由MCULManager加入面板
   */
  public abstract View getGroupLayout();

  /**
   * 创建界面（MCULManager.sActivity）
   */
  public abstract void initView();

  public abstract void initData();

  public abstract void updateUi();

  /**
   * 面板关闭时移除界面与回调监听
   */
  public abstract void removeView();

  /**
   * 设置按钮的点击事件
   */
  public abstract void onClick();
}

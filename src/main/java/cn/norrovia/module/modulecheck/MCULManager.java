/*
 * Builds and tears down a check panel over an activity. For each module it derives a check class
 * name from a naming convention, creates that class by reflection, and stacks its view in a
 * vertical layout inside a ScrollView, which is added as extra activity content. sActivity,
 * checkList and panelView are static state shared by showModuleCheck and closeModuleCheck. Opening
 * always closes any previous panel first.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块检查面板：在游戏activity上显示已创建模块的检查界面（模块类名前加"MC"的检查类）
 */
public class MCULManager {
  private static final String TAG = "MCULManager";

  public static Activity sActivity;
  private static final ArrayList<MCULBase> checkList = new ArrayList<>();
  private static View panelView;

  /**
   * 打开模块检查面板
   */
  public static void showModuleCheck(Activity activity, List<ULModuleBase> modules) {
    // Closing first removes the earlier panel and its check views, so repeated opens do not stack
    // panels.
    closeModuleCheck();
    sActivity = activity;
    LinearLayout panelLayout = MCULModuleLayoutCreater.getModuleCommonLayout(activity);
    LinearLayout titleLayout = MCULModuleLayoutCreater.getSameLayout(activity);
    Button btnClose = MCULModuleLayoutCreater.getSameButton(activity, "退出检查");
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeModuleCheck();
      }
    });
    titleLayout.addView(MCULModuleLayoutCreater.getSameText(activity, "模块检查"));
    titleLayout.addView(btnClose);
    panelLayout.addView(titleLayout);

    for (ULModuleBase module : modules) {
      // A module class named Foo maps to cn.norrovia.module.modulecheck.MCFoo, which must be in
      // this package and have an accessible no-arg constructor.
      String checkName = "cn.norrovia.module.modulecheck.MC" + module.getClass().getSimpleName();
      MCULBase check;
      try {
        check = (MCULBase) Class.forName(checkName).newInstance();
      } catch (Exception e) {
        ULLog.i(TAG, "模块无检查界面:" + checkName);
        continue;
      }
      check.initView();
      check.updateUi();
      checkList.add(check);
      panelLayout.addView(check.getGroupLayout());
    }

    ScrollView scrollView = new ScrollView(activity);
    scrollView.addView(panelLayout);
    activity.addContentView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    panelView = scrollView;
  }

  /**
   * 关闭模块检查面板
   */
  public static void closeModuleCheck() {
    for (MCULBase check : checkList) {
      check.removeView();
    }
    checkList.clear();
    // panelView may be null or already detached, so removal is guarded; the field is cleared in
    // every case.
    if (panelView != null && panelView.getParent() != null) {
      ((ViewGroup) panelView.getParent()).removeView(panelView);
    }
    panelView = null;
  }
}

/*
 * Builds the check panel for the identity module. The panel has a callback text view and a row
 * with a label and two buttons. initView takes the activity from MCULManager.sActivity, registers
 * the "eventIdentityCheckCallBack" listener, builds the layouts and then wires the buttons. The
 * buttons only dispatch "eventShowIdentityDialog" and "eventCheckIdentityStatus". Results come
 * back through the callback event, which stores the latest text and adds it to a history. A click
 * on the text view shows the latest text and a long press shows the history. removeView
 * unregisters the listener and empties both layouts.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

/**
 * 实名认证模块检查
 */
public class MCULIdentityCheck extends MCULBase {

  private static final String TAG = "MCULIdentityCheck";
  private LinearLayout rootLayout;
  private Activity mActivity;
  private LinearLayout functionLayout1;

  private Button btnUpdate;
  private Button btnCheck;
  private TextView textModuleName;

  private final String moduleNameText = "雷兽实名认证:";

  private final String btnUpdateText = "切换实名信息";

  private final String btnCheckText = "检查实名状态";

  private TextView textCallback;
  /**
   * Grows with every callback, one line per callback, and is never cleared while this instance
   * lives.
   */
  private StringBuilder callbackHistory = new StringBuilder();

  /**
   * Stays empty until the first callback arrives, so a click on the text view shows the
   * placeholder hint until then.
   */
  private String callbackText = "";

  public MCULIdentityCheck() {

  }


  @Override
  public View getGroupLayout() {
    return rootLayout;
  }

  @Override
  public void initView() {
    ULLog.i(TAG, "initView");
    // The activity is taken only once, so later calls to initView keep the first activity.
    if (mActivity == null) {
      mActivity = MCULManager.sActivity;
    }

    // The listener is registered before the views exist. Its handler only touches textCallback
    // when it runs on the UI thread later.
    addBackListener();

    initData();
    rootLayout = MCULModuleLayoutCreater.getModuleCommonLayout(mActivity);

    //回调信息显示：单击显示当前信息，长按显示历史信息
    textCallback = MCULModuleLayoutCreater.getModuleCommonText(mActivity);
    textCallback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callbackText == null || callbackText.isEmpty()) {
          textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
        } else {
          textCallback.setText(callbackText);
        }
      }
    });
    textCallback.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        String text = callbackHistory.toString();
        if (!text.isEmpty()) {
          textCallback.setText(text);
        } else {
          textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
        }
        // Returning true consumes the long press, so the click listener does not also fire and
        // overwrite the history with the latest text.
        return true;
      }
    });
    MCULModuleLayoutCreater.setInterceptListener(textCallback);
    rootLayout.addView(textCallback);

    functionLayout1 = MCULModuleLayoutCreater.getSameLayout(mActivity);
    textModuleName = MCULModuleLayoutCreater.getSameText(mActivity, moduleNameText);
    btnUpdate = MCULModuleLayoutCreater.getSameButton(mActivity, btnUpdateText);
    btnCheck = MCULModuleLayoutCreater.getSameButton(mActivity, btnCheckText);

    functionLayout1.addView(textModuleName);
    functionLayout1.addView(btnCheck);
    functionLayout1.addView(btnUpdate);
    rootLayout.addView(functionLayout1);

    // Must run after the buttons are created, because onClick calls setOnClickListener on them.
    onClick();
  }

  private void addBackListener() {
    //实名认证回调的监听
    ULEventDispatcher.getInstance().addEventListener("eventIdentityCheckCallBack", -1,
        new ULEvent.EventCallBack() {
          @Override
          public void callEvent(ULEvent oEvent) {
            oEvent.stopImmediatePropagation();
            // Views may only be changed on the UI thread, so the update is posted there. The event
            // data is cast to String, so any other payload throws on the UI thread.
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // For example, callbacks "A" and then "B" leave callbackText as "B" and the
                // history as "A\nB\n".
                callbackText = (String) oEvent.data;
                textCallback.setText(callbackText);
                callbackHistory.append(callbackText);
                callbackHistory.append("\n");
              }
            });
          }
        });
  }

  @Override
  public void initData() {
  }

  @Override
  public void updateUi() {

  }

  @Override
  public void removeView() {
    ULLog.i(TAG, "removeView:");
    removeEventListener();
    // The null checks cover removeView being called before initView has built the layouts.
    if (functionLayout1 != null) {
      functionLayout1.removeAllViews();
      functionLayout1.removeAllViewsInLayout();
    }
    if (rootLayout != null) {
      rootLayout.removeAllViews();
      rootLayout.removeAllViewsInLayout();
    }
  }

  private void removeEventListener() {
    // Removes the dispatcher's whole entry for this event name, not only the listener that this
    // panel added.
    ULEventDispatcher.getInstance().eventsMap
        .remove("eventIdentityCheckCallBack");
  }

  @Override
  public void onClick() {
    //切换实名信息
    btnUpdate.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dispatches with true as the event data. The status check below sends null instead.
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowIdentityDialog", true);
      }
    });

    //检查状态
    btnCheck.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ULEventDispatcher.getInstance().dispatchEventWith("eventCheckIdentityStatus", null);
      }
    });


  }


}

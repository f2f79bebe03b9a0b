/*
 * Base for a module-check panel that tests one ad platform. initView gathers that platform's ad
 * objects from ULAdvManager, keeps those whose type appears in advTypeMap, and builds a callback
 * text view, a show button, and spinners for type and parameter. Pressing the button dispatches a
 * show event for the chosen object. Messages on the platform's callback event are displayed and
 * kept as history until removeView drops that event.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 广告模块检查：选择广告类型与该平台配置的广告参数，展示广告，显示回调信息
 */
public abstract class MCULAdvBase extends MCULBase {

  private Activity mActivity;
  private LinearLayout rootLayout;
  private LinearLayout functionLayout1;
  private LinearLayout functionLayout2;
  private TextView textCallback;
  private Spinner spinnerType;
  private Spinner spinnerParam;
  private Button btnShow;

  private final String btnShowText = "展示广告";

  //广告类型说明及其对应的事件类型
  private String[] advTypeArray = new String[0];
  /**
   * Maps each type label shown in spinnerType to the type used in the show event name. The value
   * "default" means the selected object's own type is used.
   */
  private HashMap<String, String> advTypeMap = new HashMap<>();
  //该平台的广告对象，参数列表与之一一对应
  private final ArrayList<ULAdvObjectBase> advObjectList = new ArrayList<>();

  private String callbackText = "";
  private final StringBuilder callbackHistory = new StringBuilder();

  public abstract String getTAG();

  /**
   * 广告平台的类名（ULAdvManager中广告对象的所属平台）
   */
  public abstract String getMainClassName();

  /**
   * 广告对象向检查面板发送信息的事件名
   */
  public abstract String getCallBackEventName();

  public abstract String getModuleNameDesc();

  /**
   * 展示广告事件名中的平台名：eventShow + key + 类型 + Adv
   */
  public abstract String getShowAdvEventKey();

  /**
   * Subclasses must fill both arrays before initView filters objects. An empty map keeps no
   * objects, so the parameter spinner would be empty.
   */
  protected void initAdvTypeArray(String[] advTypes) {
    advTypeArray = advTypes;
  }

  protected void initAdvTypeMap(HashMap<String, String> typeMap) {
    advTypeMap = typeMap;
  }

  @Override
  public View getGroupLayout() {
    return rootLayout;
  }

  @Override
  public void initView() {
    ULLog.i(getTAG(), "initView");
    mActivity = MCULManager.sActivity;
    initData();
    addBackListener();

    // Cleared so that a repeated initView does not list objects twice.
    advObjectList.clear();
    ArrayList<ULAdvObjectBase> objectList = ULAdvManager.mainName_2_advObjectList.get(getMainClassName());
    if (objectList != null) {
      for (ULAdvObjectBase advObject : objectList) {
        //只列出展示事件能展示的广告对象（开屏由启动页展示）
        if (advTypeMap.containsValue(getObjectType(advObject))) {
          advObjectList.add(advObject);
        }
      }
    }
    String[] params = new String[advObjectList.size()];
    for (int i = 0; i < params.length; i++) {
      params[i] = advObjectList.get(i).getArg();
    }

    rootLayout = MCULModuleLayoutCreater.getModuleCommonLayout(mActivity);
    //回调信息显示：单击显示当前信息，长按显示历史信息
    textCallback = MCULModuleLayoutCreater.getModuleCommonText(mActivity);
    textCallback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!callbackText.isEmpty()) {
          textCallback.setText(callbackText);
        }
      }
    });
    textCallback.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        // A long press shows the whole history. Returning true consumes the press, so the click
        // handler does not also run.
        if (callbackHistory.length() > 0) {
          textCallback.setText(callbackHistory.toString());
        }
        return true;
      }
    });
    MCULModuleLayoutCreater.setInterceptListener(textCallback);
    rootLayout.addView(textCallback);

    functionLayout1 = MCULModuleLayoutCreater.getSameLayout(mActivity);
    btnShow = MCULModuleLayoutCreater.getSameButton(mActivity, btnShowText);
    functionLayout1.addView(MCULModuleLayoutCreater.getSameText(mActivity, getModuleNameDesc() + ":"));
    functionLayout1.addView(btnShow);
    rootLayout.addView(functionLayout1);

    functionLayout2 = MCULModuleLayoutCreater.getSameLayout(mActivity);
    spinnerType = getSpinner(advTypeArray);
    spinnerParam = getSpinner(params);
    functionLayout2.addView(MCULModuleLayoutCreater.getSameText(mActivity, "类型"));
    functionLayout2.addView(spinnerType);
    functionLayout2.addView(MCULModuleLayoutCreater.getSameText(mActivity, "参数"));
    functionLayout2.addView(spinnerParam);
    rootLayout.addView(functionLayout2);

    // Wired last because it needs the btnShow created above.
    onClick();
  }

  //广告对象的类型（advKey为平台类名+类型+"_"+参数）
  private String getObjectType(ULAdvObjectBase advObject) {
    String advKey = advObject.getAdvKey();
    // Strips the class-name prefix and the "_" plus argument suffix. For example, with main "Foo",
    // arg "123" and key "FooVideo_123", the call is substring(3, 8), which gives "Video".
    return advKey.substring(getMainClassName().length(), advKey.length() - advObject.getArg().length() - 1);
  }

  private Spinner getSpinner(String[] items) {
    Spinner spinner = new Spinner(mActivity);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, items);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    return spinner;
  }

  private void addBackListener() {
    //广告对象发给检查面板的信息
    ULEventDispatcher.getInstance().addEventListener(getCallBackEventName(), -1,
        new ULEvent.EventCallBack() {
          @Override
          public void callEvent(ULEvent oEvent) {
            // Stopped so that lower-priority listeners do not also receive panel messages.
            oEvent.stopImmediatePropagation();
            final String text = String.valueOf(oEvent.data);
            // The event can arrive on any thread, so the text and history are updated on the UI
            // thread.
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                callbackText = text;
                textCallback.setText(callbackText);
                // Each message becomes one line of history.
                callbackHistory.append(callbackText);
                callbackHistory.append("\n");
              }
            });
          }
        });
  }

  @Override
  public void onClick() {
    //展示所选类型与参数的广告
    btnShow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        int index = spinnerParam.getSelectedItemPosition();
        // An empty parameter spinner reports position -1, which is caught here.
        if (index < 0 || index >= advObjectList.size()) {
          textCallback.setText("未配置" + getModuleNameDesc() + "的广告参数");
          return;
        }
        ULAdvObjectBase advObject = advObjectList.get(index);
        String type = advTypeMap.get((String) spinnerType.getSelectedItem());
        if (type == null || "default".equals(type)) {
          //默认：该参数的广告对象自己的类型
          type = getObjectType(advObject);
        }
        JsonObject data = new JsonObject();
        data.set("param", advObject.getArg());
        data.set("isModuleCheck", true);
        ULLog.i(getTAG(), "展示广告:" + type + "," + data);
        // For key "Foo" and type "Video", the event name is "eventShowFooVideoAdv".
        ULEventDispatcher.getInstance().dispatchEventWith("eventShow" + getShowAdvEventKey() + type + "Adv", data);
      }
    });
  }

  @Override
  public void removeView() {
    ULLog.i(getTAG(), "removeView:");
    // Removes the whole entry for this event name, so every listener on it goes, not only this
    // panel's. initView registers its listener again next time.
    ULEventDispatcher.getInstance().eventsMap.remove(getCallBackEventName());
    if (functionLayout1 != null) {
      functionLayout1.removeAllViews();
    }
    if (functionLayout2 != null) {
      functionLayout2.removeAllViews();
    }
    if (rootLayout != null) {
      rootLayout.removeAllViews();
    }
  }
}

/*
 * Connects the game to the anti-addiction library through events. onInitModule registers listeners
 * for showing the identity dialog and for querying status, and hooks a result listener into
 * ULIdCheckManager. receiveMainActivityCreate then builds the library config from merged config
 * and initializes it with the game activity. Every outcome is logged and sent to the game as text
 * on EVENT_IDENTITY_CHECK_CALLBACK, and onDisposeModule unhooks the result listener.
 */
package cn.norrovia.module.identity;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.idcheck.ULIdCheckConfig;
import cn.norrovia.idcheck.ULIdCheckConstant;
import cn.norrovia.idcheck.ULIdCheckInitListener;
import cn.norrovia.idcheck.ULIdCheckManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 实名认证模块：游戏主activity创建后按配置初始化防沉迷库，把实名结果通过事件告诉游戏
 */
public class ULIdentityCheck extends ULModuleBase {
  private static final String TAG = "ULIdentityCheck";

  //实名结果与实名状态的回调事件，数据为文字
  public static final String EVENT_IDENTITY_CHECK_CALLBACK = "eventIdentityCheckCallBack";
  public static final String EVENT_SHOW_IDENTITY_DIALOG = "eventShowIdentityDialog";
  public static final String EVENT_CHECK_IDENTITY_STATUS = "eventCheckIdentityStatus";

  //最近一次实名成功的年龄
  private int age = -1;

  /**
   * Turns each library outcome into a text message. Only onSuccess changes state, by saving the
   * age.
   */
  private final ULIdCheckManager.ULIdCheckListener checkListener = new ULIdCheckManager.ULIdCheckListener() {
    @Override
    public void onSuccess(int age) {
      ULIdentityCheck.this.age = age;
      callBack("实名认证成功，年龄:" + age);
    }

    @Override
    public void onFailed(String code) {
      callBack("实名认证失败:" + code);
    }

    @Override
    public void onCancel(boolean identityCheckCancelListener) {
      // The boolean argument is not read, so every cancel sends the same text.
      callBack("取消实名认证");
    }

    @Override
    public void onAntiExit() {
      callBack("防沉迷要求退出游戏");
    }
  };

  @Override
  public void onInitModule() {
    ULLog.i(TAG, "onInitModule");
    addListener();
    ULIdCheckManager.getInstance().registerIdentityCheckListener(checkListener);
  }

  private void addListener() {
    //显示实名认证弹窗
    ULEventDispatcher.getInstance().addEventListener(EVENT_SHOW_IDENTITY_DIALOG, -1, new ULEvent.EventCallBack() {
      @Override
      public void callEvent(ULEvent oEvent) {
        // Stopped first so lower-priority listeners of this event never receive it, even when the
        // activity is missing.
        oEvent.stopImmediatePropagation();
        Activity activity = NorroViaManager.getGameActivity();
        // Without the game activity there is no dialog to show, so only an error is logged and no
        // callback event is sent.
        if (activity == null) {
          ULLog.e(TAG, "游戏主activity未创建，无法显示实名认证弹窗");
          return;
        }
        ULIdCheckManager.getInstance().showIdentityDialog(activity);
      }
    });
    //查询实名状态
    ULEventDispatcher.getInstance().addEventListener(EVENT_CHECK_IDENTITY_STATUS, -1, new ULEvent.EventCallBack() {
      @Override
      public void callEvent(ULEvent oEvent) {
        oEvent.stopImmediatePropagation();
        Activity activity = NorroViaManager.getGameActivity();
        // A null activity is reported as not verified.
        if (activity != null && ULIdCheckManager.getInstance().isCheckIdentity(activity)) {
          callBack("已实名，年龄:" + age);
        } else {
          callBack("未实名");
        }
      }
    });
  }

  /**
   * 游戏主activity创建后初始化防沉迷
   */
  @Override
  protected void receiveMainActivityCreate() {
    JsonObject config = ULTool.getMergeJsonObjectByCopAndConfig();
    //实名认证服务地址、时间服务地址等附加配置
    String[][] extraKeys = {
        {ULIdCheckConstant.EXTRA_CONFIG_HOST, "s_sdk_identity_official_auth_host"},
        {ULIdCheckConstant.EXTRA_CONFIG_TIME_URL, "s_sdk_identity_official_auth_time_url"},
        {ULIdCheckConstant.EXTRA_CONFIG_OFFICIAL_AUTH_APP_ID, "s_sdk_identity_official_auth_app_id"},
        {ULIdCheckConstant.EXTRA_CONFIG_OFFICIAL_AUTH_BIZ_ID, "s_sdk_identity_official_auth_biz_id"}
    };
    JsonObject extra = new JsonObject();
    // Only non-empty config values are copied, so unset keys are left out of extra entirely.
    for (String[] keys : extraKeys) {
      String value = ULTool.GetJsonVal(config, keys[1], "");
      if (!value.isEmpty()) {
        extra.set(keys[0], value);
      }
    }
    ULIdCheckConfig.OfficialAuthenticationConfig officialConfig = new ULIdCheckConfig.OfficialAuthenticationConfig();
    officialConfig.setGameCode(ULTool.GetJsonVal(config, "s_sdk_identity_game_code", ""));
    officialConfig.setSecret(ULTool.GetJsonVal(config, "s_sdk_identity_secret", ""));
    officialConfig.setExtra(extra);
    ULIdCheckConfig idCheckConfig = new ULIdCheckConfig.Builder()
        .identityCheckLevel(ULTool.GetJsonValInt(config, "i_sdk_identity_check_level", ULIdCheckConstant.IDENTITY_CHECK_LEVEL_STRICT))
        .passInAuthOnTemp(ULTool.GetJsonValBoolean(config, "b_sdk_identity_pass_in_auth_on_temp", false))
        .officialAuthenticationConfig(officialConfig)
        .build();
    // The init result is only logged; no event tells the game whether initialization succeeded.
    ULIdCheckManager.getInstance().init(NorroViaManager.getGameActivity(), idCheckConfig, new ULIdCheckInitListener() {
      @Override
      public void onSuccess() {
        ULLog.i(TAG, "防沉迷初始化成功");
      }

      @Override
      public void onFail(String msg) {
        ULLog.e(TAG, "防沉迷初始化失败:" + msg);
      }
    });
  }

  private void callBack(String msg) {
    ULLog.i(TAG, msg);
    // Dispatched after logging, and listeners receive the text as the event data.
    ULEventDispatcher.getInstance().dispatchEventWith(EVENT_IDENTITY_CHECK_CALLBACK, msg);
  }

  @Override
  public void onDisposeModule() {
    // Removes the same listener object that onInitModule registered.
    ULIdCheckManager.getInstance().unregisterIdentityCheckListener(checkListener);
  }

  /**
   * This module answers no JSON API, RPC or channel-info calls and returns null for each.
   */
  @Override
  public String onJsonAPI(String data) {
    return null;
  }

  @Override
  public String onJsonRpcCall(String data) {
    return null;
  }

  @Override
  public JsonObject onResultChannelInfo(JsonObject param) {
    return null;
  }
}

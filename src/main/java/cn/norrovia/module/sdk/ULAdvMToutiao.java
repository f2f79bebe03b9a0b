/*
 * Connects the aggregated ad SDK as a module. onInitModule first registers one show listener per
 * ad type and creates a new native manager. It then reads the app id, app name and privacy flag
 * from the merged config, initializes GMMediationAdSdk and reports the init state to every ad
 * object registered under this class name. A show event is routed to an ad object in ULAdvManager
 * by a key built from the class name, the ad type and the "param" value.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

public class ULAdvMToutiao extends ULAdvBase {
  private static final String TAG = "ULAdvMToutiao";

  public static final String NORMAL_ADVERTISER = "ULMToutiaoAdv";
  public static final String NATIVE_ADVERTISER = "ULMToutiaoNativeAdv";
  private static ULAdvNativeManager nativeManager;

  @Override
  public void addListener() {
    String[] types = new String[]{
        "Inter",
        "Video",
        "Banner",
        "Banner300_250",
        "Banner300_150",
        "InterVideo",
        "InterFull",
        "NativeInter",
        "NativeBanner",
        "NativeEmbed"
    };
    // Registers one listener per type. For example, "Video" gives the event
    // "eventShowMToutiaoVideoAdv". Each anonymous listener captures its own type.
    for (int i = 0; i < types.length; i++) {
      String type = types[i];
      ULEventDispatcher.getInstance().
          addEventListener("eventShowMToutiao" + type + "Adv", -1,
              new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent oEvent) {
                  oEvent.stopImmediatePropagation();
                  // The event data must be a JsonObject, otherwise the cast throws.
                  JsonObject jsonObject = (JsonObject) oEvent.data;
                  String param = ULTool.GetJsonVal(jsonObject, "param", "");
                  // Builds the lookup key from class name, type and param. For example, type
                  // "Video" with param "1" gives "ULAdvMToutiaoVideo_1". A missing param gives
                  // "ULAdvMToutiaoVideo_".
                  ULAdvObjectBase mBaseObj = ULAdvManager.getAdvObjectByAdvKey(ULAdvMToutiao.class.getSimpleName() + type + "_" + param);
                  // When no object is registered for the key, the code shows a toast and nothing
                  // else happens.
                  if (mBaseObj == null) {
                    ULTool.showToast(NorroViaManager.getGameActivity(), "该参数无对应的广告对象，请检查是否与cop配置的参数一致相响应模板是否有正常使用");
                  } else {
                    mBaseObj.showAdv(jsonObject);
                  }
                }
              });
    }
  }

  @Override
  public void notifyInitState(boolean state) {
    ArrayList<ULAdvObjectBase> objectBaseArrayList = ULAdvManager.mainName_2_advObjectList.get(ULAdvMToutiao.class.getSimpleName());
    // A null list means no ad objects were registered under this class name, so there is nobody to
    // notify.
    if (objectBaseArrayList == null) {
      return;
    }
    for (ULAdvObjectBase objectBase : objectBaseArrayList) {
      objectBase.receiveMainClassInitState(state);
    }
  }

  @Override
  public void onDisposeModule() {

  }

  @Override
  public void onInitModule() {
    ULLog.i(TAG, "onInitModule!");
    addListener();
    bindNativeManager();
    String appId = ULTool.getMergeJsonConfigString("s_sdk_adv_toutiao_appid", "");
    String appName = ULTool.getMergeJsonConfigString("app_name", "");
    //为1时限制个人信息的收集
    int limit = ULTool.getMergeJsonConfigInt("i_sdk_adv_mtoutiao_forbid_user_info", 1);
    GMMediationAdSdk.initialize(ULApplication.getMApplication()
        , buildConfig(appId
            , appName, limit == 1, false));
    // Reports true as soon as initialize returns, without waiting for any callback from the SDK.
    notifyInitState(true);
    ULLog.i(TAG, "onInitModule:当前穿山甲聚合sdk版本号为：" + GMMediationAdSdk.getSdkVersion());
    ULLog.i(TAG, "onInitModule:当前穿山甲sdk版本号为：" + TTAdSdk.getAdManager().getSDKVersion());
  }


  private static GMAdConfig buildConfig(String appId, String appName, boolean limitPersonalAds
      , boolean debug) {
    // Stays null when there is no limit, and the builder then receives a null privacy config.
    GMPrivacyConfig pConfig = null;
    if (limitPersonalAds) {
      //关闭设备信息、wifi状态和位置信息的使用
      pConfig = new GMPrivacyConfig() {
        @Override
        public boolean isCanUsePhoneState() {
          return false;
        }

        @Override
        public boolean isCanUseWifiState() {
          return false;
        }

        @Override
        public boolean isCanUseLocation() {
          return false;
        }
      };
    }
    return new GMAdConfig.Builder()
        .setAppId(appId)
        .setAppName(appName)
        .setDebug(debug)
        .setPrivacyConfig(pConfig)
        .build();
  }

  @Override
  public JsonObject onResultChannelInfo(JsonObject param) {
    // This module returns no channel info, and the two methods below answer no JSON API or RPC
    // calls.
    return null;
  }

  @Override
  public String onJsonAPI(String data) {
    return null;
  }

  @Override
  public String onJsonRpcCall(String data) {
    return null;
  }

  private void bindNativeManager() {
    // Every init replaces the static manager, so getNativeManager returns null until onInitModule
    // has run.
    nativeManager = new ULAdvNativeManager();
  }

  public static ULAdvNativeManager getNativeManager() {
    return nativeManager;
  }

  public static String getErrMsg(AdError error) {
    // Returns the text "未知错误" when the error is null, so callers can log the result without a null
    // check.
    return error != null ? error.toString() : "未知错误";
  }
}

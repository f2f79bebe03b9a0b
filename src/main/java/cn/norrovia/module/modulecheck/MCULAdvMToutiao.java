/*
 * Describes the aggregated ad module to the module-check screen. It gives the name of the SDK
 * class it belongs to, the event name for show callbacks and the key used in show event names.
 * initData registers the ad types that the screen offers, each with its display label.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvMToutiao;

import java.util.HashMap;

/**
 * 穿山甲聚合广告
 */
public class MCULAdvMToutiao extends MCULAdvBase {
  @Override
  public String getTAG() {
    return this.getClass().getSimpleName();
  }


  @Override
  public String getMainClassName() {
    // Returns "ULAdvMToutiao". ULAdvMToutiao uses the same simple name as its key into
    // ULAdvManager.mainName_2_advObjectList.
    return ULAdvMToutiao.class.getSimpleName();
  }

  @Override
  public void updateUi() {

  }

  @Override
  public void initData() {
    //广告类型说明
    String[] advTypes = {
        "默认",
        "插屏", "插屏视频", "插全屏", "视频",
        "横幅", "横幅300_250", "横幅300_150",
        "原生插屏",
        "原生横幅",
        "原生嵌入"
    };
    // Maps each display label to a type key. Apart from "default", the keys match the type
    // suffixes that ULAdvMToutiao.addListener registers, such as "InterVideo".
    HashMap<String, String> advTypeMap = new HashMap<>();
    advTypeMap.put("默认", "default");
    advTypeMap.put("插屏", "Inter");
    advTypeMap.put("插屏视频", "InterVideo");
    advTypeMap.put("插全屏", "InterFull");
    advTypeMap.put("视频", "Video");
    advTypeMap.put("横幅", "Banner");
    advTypeMap.put("横幅300_250", "Banner300_250");
    advTypeMap.put("横幅300_150", "Banner300_150");
    advTypeMap.put("原生插屏", "NativeInter");
    advTypeMap.put("原生横幅", "NativeBanner");
    advTypeMap.put("原生嵌入", "NativeEmbed");

    // The array keeps the display order of the labels, which the HashMap does not keep.
    initAdvTypeArray(advTypes);
    initAdvTypeMap(advTypeMap);
  }


  @Override
  public String getCallBackEventName() {
    return "eventShowToutiaoAdvCallBack";
  }


  @Override
  public String getModuleNameDesc() {
    return "csj聚合广告";
  }

  @Override
  public String getShowAdvEventKey() {
    // Matches the middle part of the "eventShowMToutiao" + type + "Adv" event names that
    // ULAdvMToutiao listens for.
    return "MToutiao";
  }

}

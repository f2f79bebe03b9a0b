// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.sdk.openadsdk;

/**
 * 穿山甲广告管理，只提供版本号
 */
public class TTAdManager {
    /**
     * Returns a fixed string here; the real SDK reports its own installed version.
     */
    public String getSDKVersion() {
        return "stand-in-1.0";
    }
}

// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2;

/**
 * 开屏兜底请求：主广告位取不到时，直接向某个广告网络的应用与广告位请求
 */
public abstract class GMNetworkRequestInfo {
    private final String adNetworkName;
    private final String appId;
    private final String adNetworkSlotId;

    protected GMNetworkRequestInfo(String adNetworkName, String appId, String adNetworkSlotId) {
        this.adNetworkName = adNetworkName;
        this.appId = appId;
        this.adNetworkSlotId = adNetworkSlotId;
    }

    public String getAdNetworkName() {
        return adNetworkName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdNetworkSlotId() {
        return adNetworkSlotId;
    }
}

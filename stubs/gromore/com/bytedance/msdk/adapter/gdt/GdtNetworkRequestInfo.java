// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.adapter.gdt;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;

/**
 * 广点通开屏兜底请求
 */
public class GdtNetworkRequestInfo extends GMNetworkRequestInfo {
    public GdtNetworkRequestInfo(String appId, String slotId) {
        super("gdt", appId, slotId);
    }
}

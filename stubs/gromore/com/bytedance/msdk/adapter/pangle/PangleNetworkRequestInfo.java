// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.adapter.pangle;

import com.bytedance.msdk.api.v2.GMNetworkRequestInfo;

/**
 * 穿山甲开屏兜底请求
 */
public class PangleNetworkRequestInfo extends GMNetworkRequestInfo {
    public PangleNetworkRequestInfo(String appId, String slotId) {
        super("pangle", appId, slotId);
    }
}

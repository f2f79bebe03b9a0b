// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2;

/**
 * config 配置拉取成功的回调
 */
public interface GMSettingConfigCallback {
    void configLoad();
}

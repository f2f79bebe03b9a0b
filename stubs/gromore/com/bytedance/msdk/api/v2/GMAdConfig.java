// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api.v2;

/**
 * 聚合 SDK 初始化配置
 */
public class GMAdConfig {
    String appId;
    String appName;
    boolean debug;
    GMPrivacyConfig privacyConfig;

    private GMAdConfig() {
    }

    public static class Builder {
        private final GMAdConfig config = new GMAdConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setPrivacyConfig(GMPrivacyConfig privacyConfig) {
            config.privacyConfig = privacyConfig;
            return this;
        }

        public GMAdConfig build() {
            return config;
        }
    }
}

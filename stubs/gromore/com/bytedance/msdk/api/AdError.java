// 替身：GroMore 聚合广告 SDK 的本地替身，仅实现本项目调用的成员
package com.bytedance.msdk.api;

/**
 * 广告错误：错误码与说明
 */
public class AdError {
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message='" + message + "'}";
    }
}

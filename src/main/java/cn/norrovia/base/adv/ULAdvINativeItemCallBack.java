/*
 * Reports the outcome of one native ad load, either the loaded item or an error message.
 */
package cn.norrovia.base.adv;

/**
 * 原生广告加载结果
 */
public interface ULAdvINativeItemCallBack {
    void onLoadSuccess(ULAdvNativeResponseDataItem adItem);

    void onLoadFailed(String errorMsg);
}

/*
 * Pairs the platform's raw ad response, typed as Object, with the loader that produced it. Clicks
 * are forwarded to that loader.
 */
package cn.norrovia.base.adv;

/**
 * 加载成功的原生广告：平台返回的广告数据与其加载对象
 */
public class ULAdvNativeResponseDataItem {
    private final Object response;
    private final ULAdvINativeObjectItem objectItem;

    public ULAdvNativeResponseDataItem(Object response, ULAdvINativeObjectItem objectItem) {
        this.response = response;
        this.objectItem = objectItem;
    }

    public Object getResponse() {
        return response;
    }

    public void onClick() {
        objectItem.onClick();
    }
}

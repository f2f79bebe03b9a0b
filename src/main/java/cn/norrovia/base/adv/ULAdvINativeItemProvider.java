/*
 * Looked up by param in ULAdvNativeManager to create a loader wired to the given callback.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

/**
 * 为某个参数创建原生广告加载对象
 */
public interface ULAdvINativeItemProvider {
    ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack);
}

/*
 * Holds a per-instance map from param to native ad provider. getAdvItem looks up the provider,
 * asks it for a loader wired to a callback that adds back the caller's data and param, then starts
 * the load. A param with no provider fails at once without loading.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;

/**
 * 原生广告管理：按参数绑定加载对象的提供者，按需加载一条原生广告
 */
public class ULAdvNativeManager {
    private final HashMap<String, ULAdvINativeItemProvider> param_2_provider = new HashMap<>();

    public ULAdvINativeItemProvider getProviderByParam(String param) {
        return param_2_provider.get(param);
    }

    /**
     * Binding the same param again replaces the earlier provider.
     */
    public void bindNativeObjectItem(String param, ULAdvINativeItemProvider provider) {
        param_2_provider.put(param, provider);
    }

    /**
     * 加载一条原生广告，结果连同展示数据返回
     */
    public void getAdvItem(Activity activity, final String param, final JsonObject data, final ULAdvINativeCallBack callBack) {
        ULAdvINativeItemProvider provider = getProviderByParam(param);
        if (provider == null) {
            // The failure goes to the same callback a load error would use, with the original data
            // and param.
            callBack.onLoadFailed(data, param, "该参数未绑定原生广告");
            return;
        }
        ULAdvINativeObjectItem item = provider.getItem(activity, param, new ULAdvINativeItemCallBack() {
            @Override
            public void onLoadSuccess(ULAdvNativeResponseDataItem adItem) {
                callBack.onLoadSuccess(data, param, adItem);
            }

            @Override
            public void onLoadFailed(String errorMsg) {
                callBack.onLoadFailed(data, param, errorMsg);
            }
        });
        // Loading starts only after the loader holds the wrapping callback.
        item.loadAdv();
    }

    public interface ULAdvINativeCallBack {
        void onLoadSuccess(JsonObject data, String param, ULAdvNativeResponseDataItem adItem);

        void onLoadFailed(JsonObject data, String param, String errorMsg);
    }
}

/*
 * An Application subclass that stores itself in a static field, which ULConfig uses to reach
 * assets, and registers the SDK's lifecycle hooks when created.
 */
package cn.norrovia.base;

import android.app.Application;

/**
 * sdk的Application：在AndroidManifest中作为application的android:name
 */
public class ULApplication extends Application {
    private static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        //只登记activity生命周期，sdk在第一个activity创建时启动
        NorroViaManager.onApplicationCreate(this);
    }

    public static Application getMApplication() {
        return mApplication;
    }
}

/*
 * Looks up resource ids by name in the app's own package through getIdentifier; an unknown name
 * gives 0, which callers need to check.
 */
package cn.norrovia.utils;

import android.content.Context;

/**
 * 按名字取资源id
 */
public class CPResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}

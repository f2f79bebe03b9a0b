/*
 * Looks up resource ids by type and name in the app's own package, so resources are found by name
 * at run time.
 */
package cn.norrovia.idcheck.tools;

import android.content.Context;

/**
 * 按名称获取资源id
 */
public class IdCheckResourceTool {

    public static int getStringId(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getId(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    private static int getIdByName(Context context, String className, String name) {
        // getIdentifier returns 0 when no resource with that type and name exists, and each public
        // getter passes that 0 on.
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}

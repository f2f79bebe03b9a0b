/*
 * Native-ad banner slot: passes arg, the banner type name and a class-name-plus-arg key to
 * ULAdvMToutiaoNativeBase.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.ULAdvManager;

public class ULAdvMToutiaoNativeBanner extends ULAdvMToutiaoNativeBase {
    public ULAdvMToutiaoNativeBanner(String arg) {
        super(arg, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvMToutiaoNativeBanner.class.getSimpleName(), "_", arg));
    }

}

/*
 * Holds one mutable static flag, allowScriptEvents, false by default; the class cannot be
 * instantiated.
 */
package com.selvitec.avatar.utils;

public final class TextUtils {
    
    public static boolean allowScriptEvents = false;

    private TextUtils() { }

}

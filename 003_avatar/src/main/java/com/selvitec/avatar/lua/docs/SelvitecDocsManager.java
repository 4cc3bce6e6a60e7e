/*
 * Names a Java class for docs: its simple name, or nil for null.
 */
package com.selvitec.avatar.lua.docs;

public final class SelvitecDocsManager {
    private SelvitecDocsManager() {
    }

    public static String getNameFor(Class<?> clazz) {
        return clazz == null ? "nil" : clazz.getSimpleName();
    }
}

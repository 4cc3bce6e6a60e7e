package com.selvitec.avatar.permissions;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The permission categories and the custom permissions registered against them. */
public final class PermissionManager {

    /** The permission pack of each category, in insertion order. Empty until filled. */
    public static final Map<Permissions.Category, PermissionPack.CategoryPermissionPack> CATEGORIES = new LinkedHashMap<>();

    /** Custom permissions, keyed by name. Empty until filled. */
    public static final Map<String, Collection<Permissions>> CUSTOM_PERMISSIONS = new HashMap<>();

    private PermissionManager() {
    }

    public static void init() {
    }
}

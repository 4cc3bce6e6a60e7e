package com.selvitec.avatar.permissions;

/**
 * The permissions granted together, as a set of values.
 */
public class PermissionPack {
    /** The pack that belongs to one trust level. */
    public static class CategoryPermissionPack extends PermissionPack {
    }
}

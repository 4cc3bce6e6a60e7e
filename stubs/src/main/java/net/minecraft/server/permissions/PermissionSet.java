// Stand-in for Minecraft's PermissionSet: the rights a command source has, from its operator level.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** The rights of an operator level (0 = none, 4 = owner). */
    static PermissionSet forLevel(int level) {
        return permission -> level >= permission.level();
    }
}

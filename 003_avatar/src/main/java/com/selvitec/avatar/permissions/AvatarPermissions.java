package com.selvitec.avatar.permissions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The permission level each player currently holds. */
public final class AvatarPermissions {
    private static final Map<UUID, Permissions.Category> LEVELS = new ConcurrentHashMap<>();

    private AvatarPermissions() {}

    /**
     * The level {@code player} holds. Defaults to {@link Permissions.Category#DEFAULT} for a
     * player with no level set.
     */
    public static Permissions.Category levelOf(UUID player) {
        return LEVELS.getOrDefault(player, Permissions.Category.DEFAULT);
    }

    /**
     * Sets {@code player}'s level from an index they sent, clamped to {@link PermissionLevels#SERVER_CAP}.
     *
     * <p>Returns the level that was actually applied, or {@code null} when {@code index} names no
     * level the mod has; in that case nothing is changed.
     */
    public static Permissions.Category request(UUID player, int index) {
        Permissions.Category requested = PermissionLevels.fromIndex(index);
        if (requested == null) return null;
        Permissions.Category granted = PermissionLevels.clamp(requested, PermissionLevels.SERVER_CAP);
        LEVELS.put(player, granted);
        return granted;
    }

    /** Forgets everything. */
    public static void clear() {
        LEVELS.clear();
    }
}

package com.selvitec.avatar.net;

import com.selvitec.avatar.permissions.AvatarPermissions;
import com.selvitec.avatar.permissions.PermissionLevels;
import com.selvitec.avatar.permissions.Permissions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server's memory of shared avatars: one bundle per uploader, checked on the way in and
 * replaced by the next one.
 */
public final class AvatarTransfer {

    /** The most bundles held at once. */
    public static final int MAX_SHARED = 64;

    /** What the outcome of trying to share was. */
    public enum Result {
        OK,
        /** The uploader named no permission level the mod has. */
        BAD_LEVEL,
        /** Larger than the server will carry. */
        TOO_LARGE,
        /** The bytes do not stand up as a bundle. */
        MALFORMED,
        /** This account is {@code blocked}, so nothing it sent is shared with anyone. */
        FORBIDDEN
    }

    /**
     * Who has something to be seen, by everyone else.
     *
     * <p>One bundle per uploader. Bounded, evicting the least recently accessed entry once more
     * than {@link #MAX_SHARED} are held.
     */
    private static final Map<UUID, byte[]> SHARED = Collections.synchronizedMap(
            new LinkedHashMap<UUID, byte[]>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<UUID, byte[]> eldest) {
                    return size() > MAX_SHARED;
                }
            });

    private AvatarTransfer() {}

    /** Records {@code player}'s bundle, after checking it. Replaces any previous one. */
    public static Result offer(UUID player, int levelIndex, byte[] bundle) {
        if (PermissionLevels.fromIndex(levelIndex) == null) return Result.BAD_LEVEL;
        if (!PermissionLevels.acceptsSize(bundle.length)) return Result.TOO_LARGE;

        try {
            AvatarBundle.unpack(bundle);
        } catch (IllegalArgumentException e) {
            return Result.MALFORMED;
        }

        // The player's stored level is checked, not the level index sent with this upload.
        if (AvatarPermissions.levelOf(player) == Permissions.Category.BLOCKED) {
            return Result.FORBIDDEN;
        }

        SHARED.remove(player);
        SHARED.put(player, bundle.clone());
        return Result.OK;
    }

    /** The bundle {@code player} last shared, or null if none is held. */
    public static byte[] shared(UUID player) {
        byte[] bundle = SHARED.get(player);
        return bundle == null ? null : bundle.clone();
    }

    /** Forgets a player's bundle. */
    public static void forget(UUID player) {
        SHARED.remove(player);
    }

    /** How many bundles are held. */
    public static int count() {
        return SHARED.size();
    }

    /** Drops everything. */
    public static void clear() {
        SHARED.clear();
    }
}

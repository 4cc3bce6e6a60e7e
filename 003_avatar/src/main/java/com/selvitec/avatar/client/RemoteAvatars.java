package com.selvitec.avatar.client;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.net.AvatarBundle;
import com.selvitec.avatar.permissions.PermissionLevels;
import com.selvitec.avatar.permissions.Permissions;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;

/** Other players' avatars, built from the bundles the server delivers. */
public final class RemoteAvatars {
    private static final Map<UUID, List<AvatarModels.Group>> GEOMETRY = new ConcurrentHashMap<>();
    /** The permission level the server last announced for each player. */
    private static final Map<UUID, Permissions.Category> LEVELS = new ConcurrentHashMap<>();

    private RemoteAvatars() {
    }

    /**
     * Builds a delivered avatar on the client thread. A bundle that does not build is
     * logged and dropped.
     */
    public static void accept(UUID owner, byte[] bundle) {
        // The map is concurrent, so lookups need no lock while builds are stored.
        Minecraft.getInstance().execute(() -> {
            try {
                // The owner's UUID without hyphens, 32 hex digits, passed to buildFrom as the
                // prefix.
                String prefix = owner.toString().replace("-", "");
                GEOMETRY.put(owner, AvatarModels.buildFrom(AvatarBundle.unpack(bundle), prefix).groups());
                SelvitecMod.LOGGER.info("Remote avatar delivered for {}", owner);
            } catch (java.io.IOException | RuntimeException e) {
                SelvitecMod.LOGGER.warn("A delivered avatar for {} could not be drawn", owner, e);
            }
        });
    }

    /** Another player's avatar geometry, or null if nothing has arrived yet. */
    public static List<AvatarModels.Group> geometry(UUID owner) {
        return GEOMETRY.get(owner);
    }

    /** Records a level the server announced; an index that names no level is ignored. */
    public static void level(UUID player, int index) {
        Permissions.Category level = PermissionLevels.fromIndex(index);
        if (level != null) {
            LEVELS.put(player, level);
        }
    }

    /** The level the server announced for a player, or DEFAULT before it announced any. */
    public static Permissions.Category levelOf(UUID player) {
        return LEVELS.getOrDefault(player, Permissions.Category.DEFAULT);
    }

    /** Forgets every remote avatar. */
    public static void clear() {
        GEOMETRY.clear();
        LEVELS.clear();
    }
}

package com.selvitec.arcana.entity.butterfly;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.entity.FakePlayer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.minecraft.server.level.ServerLevel;

/**
 * The fake player that spells act through when no real player can, such as a butterfly repeating a
 * swing or a circle breaking blocks for an offline caster. One is kept per level and id and reused,
 * so block protection and the like always see the same actor.
 */
public class SafeFakePlayer extends FakePlayer {
    /** The id of the mod's anonymous actor. */
    public static final UUID DEFAULT_UUID = UUID.fromString("5e1f17ec-a2ca-4a7a-9c1e-00000000fa4e");
    public static final String DEFAULT_NAME = "[Selvitec]";

    /** Cleared for a level when it unloads, so an unloaded level's fake players go with it. */
    private static final Map<ServerLevel, Map<UUID, SafeFakePlayer>> PLAYERS = new WeakHashMap<>();

    static {
        ServerLevelEvents.UNLOAD.register((server, level) -> {
            synchronized (SafeFakePlayer.class) {
                PLAYERS.remove(level);
            }
        });
    }

    protected SafeFakePlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The anonymous actor of this level. */
    public static SafeFakePlayer createFakePlayerIfNull(ServerLevel level) {
        return createFakePlayerIfNotExists(level, DEFAULT_NAME, DEFAULT_UUID);
    }

    /** The actor with this id in this level, made under {@code name} the first time. */
    public static synchronized SafeFakePlayer createFakePlayerIfNotExists(ServerLevel level, String name, UUID uuid) {
        return PLAYERS.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(uuid, id -> new SafeFakePlayer(level, new GameProfile(id, name)));
    }
}

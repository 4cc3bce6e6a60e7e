// Stand-in for Fabric's FakePlayer: a server player that no client controls, for mods acting "as a player".
package net.fabricmc.fabric.api.entity;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    protected static final UUID DEFAULT_UUID = UUID.fromString("41c82c87-7afb-4024-ba57-13d2c99cae77");

    protected FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }

    public static FakePlayer get(ServerLevel level) {
        return get(level, new GameProfile(DEFAULT_UUID, "[Minecraft]"));
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return new FakePlayer(level, profile);
    }

    /** Nobody sees a fake player's messages. */
    @Override
    public void sendSystemMessage(net.minecraft.network.chat.Component message, boolean overlay) {
    }

    @Override
    public boolean isSpectator() {
        return false;
    }
}

// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }

    @Override
    public boolean isSpectator() {
        return false;
    }
}

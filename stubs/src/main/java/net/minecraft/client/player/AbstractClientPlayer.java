// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    /** No skins are downloaded, so every client player wears the default skin. */
    public net.minecraft.world.entity.player.PlayerSkin getSkin() {
        return net.minecraft.world.entity.player.PlayerSkin.DEFAULT;
    }

    /** Every skin layer is shown, the game's default setting. */
    public boolean isModelPartShown(net.minecraft.world.entity.player.PlayerModelPart part) {
        return true;
    }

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

package com.selvitec.arcana.platform.network;

import net.minecraft.world.entity.player.Player;

/** Context of a received payload: the player it belongs to. */
public interface IPayloadContext {
    /**
     * Player this received payload belongs to; handlers act through it.
     */
    Player player();
}

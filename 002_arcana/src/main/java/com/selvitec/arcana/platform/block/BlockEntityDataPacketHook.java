package com.selvitec.arcana.platform.block;

import net.minecraft.network.Connection;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Hook to handle a block entity data packet.
 */
public interface BlockEntityDataPacketHook {

    /** Handle an incoming data packet. */
    default void onDataPacket(Connection connection, ValueInput valueInput) {
    }

}

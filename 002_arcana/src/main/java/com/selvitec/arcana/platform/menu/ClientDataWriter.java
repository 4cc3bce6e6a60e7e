/*
 * Callback that writes a menu's opening data into the buffer sent to the client.
 */
package com.selvitec.arcana.platform.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface ClientDataWriter {

    void write(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer);
}

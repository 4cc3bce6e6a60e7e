package com.selvitec.arcana.platform.menu;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * A menu provider that can write data to the client when the menu opens.
 *
 * <p>The data is written into a {@code RegistryFriendlyByteBuf}, sent as the
 * extended menu type's byte array, and handed back to the menu factory as a
 * buffer wrapping those bytes (see {@link IMenuTypeExtension}).
 */
public interface MenuProvider extends net.minecraft.world.MenuProvider {

    /** Writes opening data for the client. */
    default void writeClientSideData(AbstractContainerMenu menu, RegistryFriendlyByteBuf buffer) {
    }
}

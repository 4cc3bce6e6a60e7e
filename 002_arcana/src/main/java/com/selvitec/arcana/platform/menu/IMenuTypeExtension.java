package com.selvitec.arcana.platform.menu;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * A menu type whose opening data is written into the (extended) screen-opening
 * packet, so the client can rebuild data the menu itself doesn't carry.
 *
 * <p>The opening data travels as a {@code byte[]} (the extended menu type
 * codec); the factory receives it as a {@code RegistryFriendlyByteBuf} wrapping
 * those bytes.
 */
public final class IMenuTypeExtension {

    private IMenuTypeExtension() {
    }

    /** Builds the menu client-side from its id, the inventory and the opening data. */
    @FunctionalInterface
    public interface MenuFactory<T extends AbstractContainerMenu> {

        T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);
    }

    /**
     * The raw constructor lets the lambda take its data as Object. The casts depend on the
     * BYTE_ARRAY codec decoding to byte[].
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends AbstractContainerMenu> ExtendedMenuType<T, byte[]> create(MenuFactory<T> factory) {
        return new ExtendedMenuType(
                (containerId, inventory, data) -> factory.create(containerId, inventory,
                        wrap((byte[]) data, inventory.player.registryAccess())),
                ByteBufCodecs.BYTE_ARRAY
        );
    }

    /**
     * Netty's wrappedBuffer shares the array rather than copying it. The reader index starts at 0,
     * so the factory reads from the first byte that was written.
     */
    static RegistryFriendlyByteBuf wrap(byte[] bytes, RegistryAccess registryAccess) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                Unpooled.wrappedBuffer(bytes), registryAccess);
        return buffer;
    }
}

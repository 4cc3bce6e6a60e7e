// Stand-in for Fabric's ExtendedMenuType: a menu type whose client side is built from data the server sends.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec) {
        super((id, inventory) -> {
            throw new UnsupportedOperationException("An extended menu type needs its opening data");
        });
        this.factory = factory;
        this.packetCodec = packetCodec;
    }

    /** Builds the menu from the data the server sent. */
    public T create(int containerId, Inventory inventory, D data) {
        return factory.create(containerId, inventory, data);
    }

    public StreamCodec<? super RegistryFriendlyByteBuf, D> getPacketCodec() {
        return packetCodec;
    }

    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int containerId, Inventory inventory, D data);
    }
}

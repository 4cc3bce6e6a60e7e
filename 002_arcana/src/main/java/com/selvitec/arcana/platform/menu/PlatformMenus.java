/*
 * Opens a menu for a server player through Fabric's extended menu provider, so that opening data
 * reaches the client as a byte array. Each openMenu variant only picks a ClientDataWriter and
 * passes it to open, which wraps the provider and writer in an Adapter. The Adapter records the
 * menu it builds and hands it to the writer when the screen-opening bytes are requested.
 */
package com.selvitec.arcana.platform.menu;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;

import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** Opens menus server-side, with optional client-side opening data. */
public final class PlatformMenus {

    private PlatformMenus() {
    }

    /** Opens a menu; uses the provider's own client-side data if it offers any. */
    public static OptionalInt openMenu(Player player, net.minecraft.world.MenuProvider provider) {
        // Providers that implement this package's MenuProvider supply their own data, while plain
        // vanilla providers get a writer that writes nothing, giving zero opening bytes.
        ClientDataWriter writer = provider instanceof MenuProvider mp
                ? mp::writeClientSideData
                : (menu, buffer) -> {
                };
        return open(player, provider, writer);
    }

    /** Opens a menu whose opening data is exactly the given position. */
    public static OptionalInt openMenu(Player player, net.minecraft.world.MenuProvider provider, BlockPos pos) {
        return open(player, provider, (menu, buffer) -> buffer.writeBlockPos(pos));
    }

    public static OptionalInt openMenu(Player player, net.minecraft.world.MenuProvider provider, ClientDataWriter writer) {
        return open(player, provider, writer);
    }

    private static OptionalInt open(Player player, net.minecraft.world.MenuProvider provider, ClientDataWriter writer) {
        // Any player that is not a ServerPlayer gets no menu and an empty result.
        if (player instanceof ServerPlayer serverPlayer) {
            return serverPlayer.openMenu(new Adapter(provider, writer));
        }
        return OptionalInt.empty();
    }

    /** Bridges a vanilla provider to Fabric's extended menu provider, capturing the built menu for the data write. */
    private static final class Adapter implements ExtendedMenuProvider<byte[]> {
        private final net.minecraft.world.MenuProvider delegate;
        private final ClientDataWriter writer;
        /**
         * Set by createMenu and read by getScreenOpeningData, so the data write relies on
         * createMenu having run first; before that the writer receives null.
         */
        private AbstractContainerMenu menu;

        Adapter(net.minecraft.world.MenuProvider delegate, ClientDataWriter writer) {
            this.delegate = delegate;
            this.writer = writer;
        }

        @Override
        public Component getDisplayName() {
            return delegate.getDisplayName();
        }

        @Override
        public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
            this.menu = delegate.createMenu(containerId, inventory, player);
            return menu;
        }

        @Override
        public byte[] getScreenOpeningData(ServerPlayer player) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), player.registryAccess());
            writer.write(menu, buffer);
            // Copies only the written bytes: if the writer left 8 readable bytes, an 8-byte array
            // is filled, and getBytes leaves the reader index where it was.
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.getBytes(buffer.readerIndex(), bytes);
            return bytes;
        }
    }
}

// Stand-in for Minecraft's ServerPlayer: the server's side of the player; its messages go to the single client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    /** The server end of this player's connection. */
    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Whether this player has left the server: the player list removed it as its connection ended. */
    public boolean hasDisconnected() {
        return getRemovalReason() == RemovalReason.UNLOADED_WITH_PLAYER;
    }

    /** A player taken to another level is followed there by AFTER_PLAYER_CHANGE_LEVEL. */
    @Override
    public net.minecraft.world.entity.Entity teleport(net.minecraft.world.level.portal.TeleportTransition transition) {
        ServerLevel origin = level();
        net.minecraft.world.entity.Entity moved = super.teleport(transition);
        if (transition.newLevel() != origin) {
            net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.invoker()
                    .afterChangeLevel(this, origin, transition.newLevel());
        }
        return moved;
    }

    /** The source of this player's typed commands: operator rights, feedback in the player's chat. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, level(), position(), this, 4,
                getScoreboardName(), this::sendSystemMessage);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** Chat or hotbar overlay text, delivered to the client after this tick's payloads. */
    public void sendSystemMessage(Component message, boolean overlay) {
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toClient(this, () -> {
            net.minecraft.client.gui.Gui gui = net.minecraft.client.Minecraft.getInstance().gui;
            if (overlay) {
                gui.setOverlayMessage(message, false);
            } else {
                gui.getChat().addMessage(message);
            }
        });
    }

    public void sendOverlayMessage(Component message) {
        sendSystemMessage(message, true);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    @Override
    public boolean isSpectator() {
        return false;
    }

    private int containerCounter;

    /** Opens the provider's menu as the player's current one; the old menu closes first. */
    @Override
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        containerMenu = menu;
        return java.util.OptionalInt.of(containerCounter);
    }

    /** Closes the open menu on the server's word, as when the block's session ends. */
    public void doCloseContainer() {
        closeContainer();
    }

    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();

    public net.minecraft.server.PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public boolean canInteractWithBlock(net.minecraft.core.BlockPos pos, double margin) {
        return isWithinBlockInteractionRange(pos, margin);
    }

    private long lastActionTime = net.minecraft.util.Util.getMillis();

    public void resetLastActionTime() {
        this.lastActionTime = net.minecraft.util.Util.getMillis();
    }

    public long getLastActionTime() {
        return lastActionTime;
    }
}

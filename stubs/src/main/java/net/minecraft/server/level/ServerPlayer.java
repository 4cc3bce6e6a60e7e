// Stand-in for Minecraft's ServerPlayer: the server's side of the player; its messages go to the single client.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;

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
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toClient(() -> {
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
}

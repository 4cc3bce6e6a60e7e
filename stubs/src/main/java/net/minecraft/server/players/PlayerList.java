// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public int getViewDistance() {
        return 10;
    }

    /** Adds a joined player to the list and its level; its connection is then ready (Fabric's JOIN). */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection,
                payload -> net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(player, payload), server);
    }

    /**
     * A new life for a player, as the client's respawn request asks: the old player leaves its level and the list,
     * and a new one with its profile and id takes what it keeps over (COPY_FROM), appears at the overworld's spawn
     * and joins it; the client is told, then AFTER_RESPAWN fires.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean alive, net.minecraft.world.entity.Entity.RemovalReason reason) {
        players.remove(old);
        old.remove(reason);
        net.minecraft.server.level.ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, old.getGameProfile());
        player.setId(old.getId());
        // What the new life takes over from the old (the game's restoreFrom): here, what the mods keep.
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, alive);
        net.minecraft.core.BlockPos spawn = level.getRespawnData().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, level.getRespawnData().yaw(), level.getRespawnData().pitch());
        players.add(player);
        level.addFreshEntity(player);
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toClient(player,
                () -> net.minecraft.client.Minecraft.getInstance().getConnection().handleRespawn(player));
        net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(old, player, alive);
        return player;
    }

    /** A player leaves: its connection ends (Fabric's DISCONNECT) while it is still on the server. */
    public void remove(ServerPlayer player) {
        net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        players.remove(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        // The menu it had open closes only once it has gone, so the menu sees a disconnected player.
        player.doCloseContainer();
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}

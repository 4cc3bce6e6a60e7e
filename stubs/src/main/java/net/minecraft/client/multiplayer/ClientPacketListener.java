// Stand-in for Minecraft's ClientPacketListener: the client end of the connection.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private final ClientLevel level;

    public ClientPacketListener(ClientLevel level) {
        this.level = level;
    }

    public ClientLevel getLevel() {
        return level;
    }

    /**
     * The server's respawn reaches the client: a new local player for the new server player takes the old one's place,
     * in a level of the new player's dimension.
     */
    public void handleRespawn(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.level.players().remove(mc.player);
        ClientLevel next = mc.level.dimension().equals(player.level().dimension()) ? mc.level : new ClientLevel(player.level());
        mc.joinSingleplayer(mc.getSingleplayerServer(), next, new net.minecraft.client.player.LocalPlayer(mc, next, player));
    }

    /** Hands a packet to the server at its next tick, as the game's connection would carry it. */
    public void send(net.minecraft.network.protocol.Packet<?> packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.server.level.ServerPlayer player = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toServer(() -> {
            if (packet instanceof net.minecraft.network.protocol.game.ServerboundClientCommandPacket) {
                // Only a dead player is given a new life.
                if (player.isDeadOrDying()) player.server.getPlayerList().respawn(player, false, net.minecraft.world.entity.Entity.RemovalReason.KILLED);
            } else if (packet instanceof net.minecraft.network.protocol.game.ServerboundRenameItemPacket rename
                    && player.containerMenu instanceof net.minecraft.world.inventory.AnvilMenu anvil) {
                anvil.setItemName(rename.name());
            } else if (packet instanceof net.minecraft.network.protocol.game.ServerboundSetBeaconPacket beacon
                    && player.containerMenu instanceof net.minecraft.world.inventory.BeaconMenu menu) {
                menu.updateEffects(beacon.primary(), beacon.secondary());
            }
        });
    }
}

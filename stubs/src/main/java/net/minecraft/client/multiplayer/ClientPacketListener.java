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

    /** Hands a packet to the server at its next tick, as the game's connection would carry it. */
    public void send(net.minecraft.network.protocol.Packet<?> packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        net.minecraft.server.level.ServerPlayer player = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toServer(() -> {
            if (packet instanceof net.minecraft.network.protocol.game.ServerboundRenameItemPacket rename
                    && player.containerMenu instanceof net.minecraft.world.inventory.AnvilMenu anvil) {
                anvil.setItemName(rename.name());
            } else if (packet instanceof net.minecraft.network.protocol.game.ServerboundSetBeaconPacket beacon
                    && player.containerMenu instanceof net.minecraft.world.inventory.BeaconMenu menu) {
                menu.updateEffects(beacon.primary(), beacon.secondary());
            }
        });
    }
}

// Stand-in for Minecraft's LocalPlayer: the client's own player; it shares the server player's inventory and mirrors its state each tick.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft minecraft;
    private final ServerPlayer serverPlayer;
    public ClientInput input = new ClientInput();
    /** The client's end of the connection to the server. */
    public final net.minecraft.client.multiplayer.ClientPacketListener connection =
            new net.minecraft.client.multiplayer.ClientPacketListener((ClientLevel) level());

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ServerPlayer serverPlayer) {
        super(level, new GameProfile(serverPlayer.getUUID(), serverPlayer.getGameProfile().name()));
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        mirror(serverPlayer);
    }

    /** One inventory for both sides, as the client's copy is always in step in one process. */
    @Override
    public Inventory getInventory() {
        return serverPlayer.getInventory();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return serverPlayer.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        serverPlayer.setItemSlot(slot, stack);
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            minecraft.gui.setOverlayMessage(message, false);
        } else {
            minecraft.gui.getChat().addMessage(message);
        }
    }

    public boolean isMovingSlowly() {
        return isCrouching();
    }

    /** The client tick: the server's state, the client's own cooldowns, the swing. */
    @Override
    public void tick() {
        tickCount++;
        mirror(serverPlayer);
        syncMenu();
        input.tick(minecraft.options);
        getCooldowns().tick();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    /** The menu open on the server is the one the client sees, as the open-screen packet would make it. */
    private void syncMenu() {
        containerMenu = serverPlayer.containerMenu;
        // The experience packet: levels and points as the server has them.
        experienceLevel = serverPlayer.experienceLevel;
        totalExperience = serverPlayer.totalExperience;
    }

    /** The death screen's respawn button: the client asks the server for a new life. */
    public void respawn() {
        connection.send(new net.minecraft.network.protocol.game.ServerboundClientCommandPacket(
                net.minecraft.network.protocol.game.ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
    }

    /** Shows a message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        displayClientMessage(message, true);
    }
}

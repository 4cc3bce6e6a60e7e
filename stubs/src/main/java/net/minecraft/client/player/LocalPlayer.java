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
        sendInput();
        getCooldowns().tick();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    private net.minecraft.world.entity.player.Input lastSentInput = net.minecraft.world.entity.player.Input.EMPTY;

    /**
     * What the game's client sends each tick: its keys when they change, from which the server
     * sets the player's shift key, and the step its movement input takes with the on-ground flag
     * the client has. The client's copy follows the server's player here, so the server makes the
     * step, as its move handler does, and keeps the flag the client sent.
     */
    private void sendInput() {
        net.minecraft.world.entity.player.Input keys = input.keyPresses;
        // Jump newly pressed in mid-air with a glider worn: the player command that starts gliding, on the server too.
        if (keys.jump() && !lastSentInput.jump() && tryToStartFallFlying()) {
            net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toServer(serverPlayer::tryToStartFallFlying);
        }
        if (!keys.equals(lastSentInput)) {
            lastSentInput = keys;
            net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toServer(() -> serverPlayer.setShiftKeyDown(keys.shift()));
        }
        net.minecraft.world.phys.Vec2 move = input.getMoveVector();
        if (move.x == 0 && move.y == 0) return;
        // On the ground a walk settles at about 2.16 times the movement speed a tick (0.216 blocks).
        double pace = getSpeed() * 2.16;
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        net.minecraft.world.phys.Vec3 step = new net.minecraft.world.phys.Vec3(
                (move.x * cos - move.y * sin) * pace, 0, (move.y * cos + move.x * sin) * pace);
        boolean onGround = onGround();
        net.fabricmc.fabric.impl.networking.SinglePlayerConnection.toServer(() -> {
            serverPlayer.move(net.minecraft.world.entity.MoverType.PLAYER, step);
            serverPlayer.setOnGround(onGround);
        });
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

// Stand-in for Minecraft's MultiPlayerGameMode: the client's use and attack actions, carried out on the client and sent to the server.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.impl.networking.SinglePlayerConnection;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The mode from the player's abilities: creative when it builds instantly, else survival. */
    public net.minecraft.world.level.GameType getPlayerMode() {
        return minecraft.player != null && minecraft.player.getAbilities().instabuild
                ? net.minecraft.world.level.GameType.CREATIVE : net.minecraft.world.level.GameType.SURVIVAL;
    }

    /** Whether the client still waits after a missed attack. */
    public boolean hasMissTime() {
        return minecraft.missTime > 0;
    }

    /**
     * Left-clicks a block: Fabric's AttackBlockCallback runs on each side; in creative the block
     * breaks at once, on the server at its next tick. Survival mining takes no time here: the
     * block breaks as in creative once nothing stopped the attack.
     */
    public boolean startDestroyBlock(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction face) {
        Player player = minecraft.player;
        InteractionResult result = net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.invoker()
                .interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face);
        if (!(result instanceof InteractionResult.Pass)) {
            return false;
        }
        ServerPlayer sp = serverPlayer(player);
        SinglePlayerConnection.toServer(() -> {
            InteractionResult r = net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.invoker()
                    .interact(sp, sp.level(), InteractionHand.MAIN_HAND, pos, face);
            if (r instanceof InteractionResult.Pass) {
                sp.gameMode.destroyBlock(pos);
            }
        });
        return true;
    }

    private ServerPlayer serverPlayer(Player player) {
        return minecraft.getSingleplayerServer().getPlayerList().getPlayer(player.getUUID());
    }

    /**
     * Right click in the air: the item's use runs on the client, then on the server at its next
     * tick (after Fabric's UseItemCallback on each side).
     */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (result instanceof InteractionResult.Pass) {
            result = stack.use(player.level(), player, hand);
        }
        ServerPlayer sp = serverPlayer(player);
        SinglePlayerConnection.toServer(() -> {
            InteractionResult r = UseItemCallback.EVENT.invoker().interact(sp, sp.level(), hand);
            if (r instanceof InteractionResult.Pass) {
                sp.gameMode.useItem(sp, sp.level(), sp.getItemInHand(hand), hand);
            }
        });
        return result;
    }

    /** Letting go of the use button: the client's item lets go too, before the server hears it. */
    public void releaseUsingItem(Player player) {
        ServerPlayer sp = serverPlayer(player);
        SinglePlayerConnection.toServer(sp::releaseUsingItem);
        player.releaseUsingItem();
    }

    /**
     * Left click on an entity: Fabric's AttackEntityCallback on the client; PASS or SUCCESS
     * sends the attack, and the server runs the callback again, then the player's attack if it passes.
     */
    public void attack(Player player, Entity target) {
        InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, target, null);
        if (!(result instanceof InteractionResult.Pass) && result != InteractionResult.SUCCESS) return;
        ServerPlayer sp = serverPlayer(player);
        int id = target.getId();
        SinglePlayerConnection.toServer(() -> {
            Entity t = sp.level().getEntity(id);
            if (t == null) return;
            InteractionResult r = AttackEntityCallback.EVENT.invoker().interact(sp, sp.level(), InteractionHand.MAIN_HAND, t, null);
            if (r instanceof InteractionResult.Pass) sp.attack(t);
        });
        player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * Right click on an entity: as the client, Fabric's UseEntityCallback; PASS or SUCCESS sends
     * the interaction, and the server runs the callback again at its next tick, then, if it passes,
     * the player's interaction with the entity. The client's entity is the server's own here, so
     * that interaction runs once, on the server.
     */
    public InteractionResult interact(Player player, Entity target, net.minecraft.world.phys.EntityHitResult hit, InteractionHand hand) {
        InteractionResult result = SinglePlayerConnection.asClient(() ->
                UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, hit));
        if (!(result instanceof InteractionResult.Pass) && result != InteractionResult.SUCCESS) return result;
        ServerPlayer sp = serverPlayer(player);
        int id = target.getId();
        net.minecraft.world.phys.Vec3 location = hit.getLocation().subtract(target.position());
        SinglePlayerConnection.toServer(() -> {
            Entity t = sp.level().getEntity(id);
            if (t == null) return;
            InteractionResult r = UseEntityCallback.EVENT.invoker().interact(sp, sp.level(), hand, t, hit);
            if (r instanceof InteractionResult.Pass) sp.interactOn(t, hand, location);
        });
        return result;
    }

    /** A click on a menu slot: sent to the server, which clicks its open menu if the id still matches. */
    public void handleContainerInput(int containerId, int slot, int button, net.minecraft.world.inventory.ContainerInput input, Player player) {
        ServerPlayer sp = serverPlayer(player);
        SinglePlayerConnection.toServer(() -> {
            if (sp.containerMenu.containerId == containerId) sp.containerMenu.clicked(slot, button, input, sp);
        });
    }

    /** A menu's own button (an enchantment, a recipe, a page): the server presses it on its open menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = serverPlayer(minecraft.player);
        SinglePlayerConnection.toServer(() -> {
            if (sp.containerMenu.containerId == containerId) sp.containerMenu.clickMenuButton(sp, buttonId);
        });
    }

    public boolean isSpectator() {
        return getPlayerMode() == net.minecraft.world.level.GameType.SPECTATOR;
    }

    /**
     * Right click on a block: as the client, Fabric's UseBlockCallback and, if it passes, the
     * block's own use (a non-pass result is the client's answer); then the server runs the callback
     * again at its next tick and, if it passes, the block's and the item's use.
     */
    public InteractionResult useItemOn(net.minecraft.client.player.LocalPlayer player, InteractionHand hand,
                                       net.minecraft.world.phys.BlockHitResult hit) {
        InteractionResult result = SinglePlayerConnection.asClient(() -> {
            InteractionResult r = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker()
                    .interact(player, player.level(), hand, hit);
            return r instanceof InteractionResult.Pass ? useBlock(player, hand, hit) : r;
        });
        ServerPlayer sp = serverPlayer(player);
        SinglePlayerConnection.toServer(() -> {
            InteractionResult r = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker()
                    .interact(sp, sp.level(), hand, hit);
            if (r instanceof InteractionResult.Pass) {
                sp.gameMode.useItemOn(sp, sp.level(), sp.getItemInHand(hand), hand, hit);
            }
        });
        return result instanceof InteractionResult.Pass ? InteractionResult.SUCCESS : result;
    }

    /**
     * The block's use on the client, as the server runs it: with the held item unless the player
     * sneaks holding one, then with the empty hand if the block asks; PASS when neither takes it.
     */
    private InteractionResult useBlock(net.minecraft.client.player.LocalPlayer player, InteractionHand hand,
                                       net.minecraft.world.phys.BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSecondaryUseActive() && !stack.isEmpty()) return InteractionResult.PASS;
        net.minecraft.world.level.block.state.BlockState state = player.level().getBlockState(hit.getBlockPos());
        InteractionResult r = state.useItemOn(stack, player.level(), player, hand, hit);
        if (r instanceof InteractionResult.TryEmptyHandInteraction && hand == InteractionHand.MAIN_HAND) {
            r = state.useWithoutItem(player.level(), player, hit);
        }
        return r.consumesAction() ? r : InteractionResult.PASS;
    }
}

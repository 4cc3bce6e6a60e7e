/*
 * The trial starts when the client sends a begin-trial packet. Its receiver moves onto the server
 * thread and calls begin, which checks that the player is really trading with that Stoneshaper. An
 * obstructed boss makes begin send obstruction markers instead; otherwise, once the boss's desire
 * is met, the items are returned and the player becomes the tester. trialBegun and trialEnded keep
 * a map from challenger to boss, and the damage hook reads it to fire the failure trigger on a
 * lethal fall.
 */
package com.selvitec.creature.stoneshaper;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.CreatureTriggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

/**
 * The Stoneshaper's trade surface: registers the trade menu type and the begin-trial packet,
 * starts trials, and tracks which player is being tested by which Stoneshaper.
 */
public final class StoneshaperTrade {
    /**
     * The menu type builds menus through the two-argument constructor, so those menus have no boss
     * reference.
     */
    public static final MenuType<StoneshaperTradeMenu> TRADE_MENU = Registry.register(
            BuiltInRegistries.MENU, SelvitecMaxMod.id("stoneshaper_trade"),
            new MenuType<>(StoneshaperTradeMenu::new, FeatureFlags.VANILLA_SET));

    /** Running trials, keyed by the challenger's UUID. */
    private static final Map<UUID, StoneshaperEntity> TRIALS = new HashMap<>();

    private StoneshaperTrade() {}

    public static void init() {
        PayloadTypeRegistry.serverboundPlay().register(BeginTrialPayload.TYPE, BeginTrialPayload.CODEC);
        StoneshaperSignals.init();
        ServerPlayNetworking.registerGlobalReceiver(BeginTrialPayload.TYPE, (payload, context) -> {
            // Packet handlers do not run on the server thread, so the world-touching begin is
            // queued onto it.
            context.server().execute(() -> begin(context.player(), payload.entityId()));
        });
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(StoneshaperTrade::allowDamage);
        PlayerEarthActions.init();
    }

    /** Begins a trial for the player currently trading with the given Stoneshaper. */
    public static void begin(ServerPlayer player, int entityId) {
        // The entity id arrives from the client, so it is resolved in the player's own level, and
        // anything that is not a Stoneshaper is ignored.
        if (!(player.level().getEntity(entityId) instanceof StoneshaperEntity boss)) return;
        // The request is dropped silently unless this player is the boss's customer and has that
        // same boss's trade menu open.
        if (boss.getCustomer() != player || !(player.containerMenu instanceof StoneshaperTradeMenu menu)
                || menu.boss() != boss) return;
        // An obstructed boss takes no items; the player is only shown what blocks the trial.
        if (boss.checkTestObstructed()) {
            markObstruction(player, boss);
            return;
        }
        if (boss.fulfillDesire(menu.inputSlot())) {
            // Whatever is left in the input slot goes back to the player, and the change is pushed
            // to the client.
            menu.returnItems(player);
            menu.broadcastChanges();
            boss.setTestingPlayer(player);
        }
    }

    /** Shows the player the blocks around the boss that obstruct the trial. */
    private static void markObstruction(ServerPlayer player, StoneshaperEntity boss) {
        List<BlockPos> marks = new ArrayList<>();
        // The marks list is capped at MAX_MARKED_BLOCKS entries, 256.
        TrialWatch.obstructionMarks(boss.level(), boss.blockPosition(), 63,
                marks, StoneshaperSignals.MAX_MARKED_BLOCKS);
        // When nothing was found, no packet is sent.
        if (!marks.isEmpty()) {
            StoneshaperSignals.markObstruction(player, boss.getId(), marks);
        }
    }

    static void trialBegun(Player challenger, StoneshaperEntity boss) {
        // A second trial for the same player replaces the earlier boss entry.
        TRIALS.put(challenger.getUUID(), boss);
    }

    static void trialEnded(UUID challenger) {
        TRIALS.remove(challenger);
    }

    /**
     * Fires the Stoneshaper failure trigger when a player under trial takes lethal fall damage.
     * Never cancels the damage.
     */
    private static boolean allowDamage(LivingEntity entity, DamageSource source, float amount) {
        // Lethal here means health at or below the incoming amount: at 6.0 health a fall of 6.0
        // fires, while 5.5 does not.
        if (entity instanceof ServerPlayer player && source.is(DamageTypes.FALL)
                && player.getHealth() <= amount) {
            StoneshaperEntity boss = TRIALS.get(player.getUUID());
            // Stale entries are ignored, such as a dead boss or one now testing someone else.
            if (boss != null && boss.isAlive() && boss.getTestingPlayer() == player) {
                CreatureTriggers.STONESHAPER_FAILURE.trigger(player);
            }
        }
        // Always true, so the fall damage is never blocked.
        return true;
    }

    /** C2S: begin the trial with the Stoneshaper being traded with. */
    public record BeginTrialPayload(int entityId) implements CustomPacketPayload {
        public static final Type<BeginTrialPayload> TYPE =
                new Type<>(SelvitecMaxMod.id("stoneshaper_begin_trial"));

        /**
         * The payload carries only the entity id, as a VarInt.
         */
        public static final StreamCodec<FriendlyByteBuf, BeginTrialPayload> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.VAR_INT, BeginTrialPayload::entityId,
                        BeginTrialPayload::new);

        @Override
        public Type<BeginTrialPayload> type() {
            return TYPE;
        }
    }
}

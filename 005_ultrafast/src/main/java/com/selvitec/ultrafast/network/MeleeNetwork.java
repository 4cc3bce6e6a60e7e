package com.selvitec.ultrafast.network;

import com.selvitec.ultrafast.combat.CombatProperties;
import com.selvitec.ultrafast.item.melee.MeleeAction;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side handlers for the melee payloads. Swing counts are kept per
 * player, keyed by UUID.
 */
public final class MeleeNetwork {

    /**
     * Each array holds one swing counter per MeleeAction, indexed by ordinal.
     */
    private static final Map<UUID, int[]> COUNTS = new HashMap<>();

    private MeleeNetwork() {
    }

    /**
     * Applies the client's chosen targets. The number of ids is bounded
     * before any of them is looked up, and only living, alive entities
     * other than the sender within the held weapon's reach are passed to
     * the weapon held in the sender's main hand.
     */
    public static boolean attackRequest(ServerPlayer player, MeleeAttackRequestPayload request) {
        // Same limit as MeleeAttackRequestPayload.MAX_TARGETS; keep the two values equal.
        if (request.entityIds().size() > UltraFastPayloads.MAX_MELEE_TARGETS) return false;
        ItemStack held = player.getMainHandItem();
        if (!(held.getItem() instanceof MeleeWeaponItem weapon)) return false;

        // Reach is the action's range plus one block of slack. For example, a left range of 3.0
        // accepts targets up to 4.0 blocks away by distanceTo.
        float reach = (request.action() == MeleeAction.LEFT ? weapon.spec().leftRange() : weapon.spec().rightRange()) + 1.0F;
        List<LivingEntity> valid = new ArrayList<>();
        for (int id : request.entityIds()) {
            Entity entity = player.level().getEntity(id);
            if (entity instanceof LivingEntity living
                    && living != player
                    && living.isAlive()
                    && living.distanceTo(player) <= reach) {
                valid.add(living);
            }
        }

        // Only the filtered list reaches the weapon. Ids that resolve to nothing or fail a check
        // are dropped silently, and an empty list is still passed.
        InteractionResult result = weapon.acceptTargets(player.level(), player, held, request.action(), () -> valid);
        // Any result other than SUCCESS is reported as false.
        return result == InteractionResult.SUCCESS;
    }

    /**
     * Bump the per-player swing counter and build the animation sync
     * payload. Only gates on the player holding a melee weapon and having
     * it drawn; returns null otherwise.
     *
     * <p>The animation id is the held item's own registry key; see
     * {@link MeleeAnimationSyncPayload}.
     */
    public static MeleeAnimationSyncPayload prepare(ServerPlayer player, MeleePrepareAttackPayload prepare) {
        ItemStack held = player.getMainHandItem();
        // A null return means there is nothing to sync. The counter is left untouched in that
        // case.
        if (!(held.getItem() instanceof MeleeWeaponItem) || !CombatProperties.drawn(player, player.level().getGameTime())) {
            return null;
        }
        // The array is created zeroed on the player's first prepare.
        int[] counts = COUNTS.computeIfAbsent(player.getUUID(), id -> new int[MeleeAction.values().length]);
        // The count rises before it is sent, so the first swing of an action reports 1.
        counts[prepare.action().ordinal()]++;
        Identifier animation = BuiltInRegistries.ITEM.getKey(held.getItem());
        return new MeleeAnimationSyncPayload(player.getId(), prepare.action(), counts[prepare.action().ordinal()], animation);
    }
}

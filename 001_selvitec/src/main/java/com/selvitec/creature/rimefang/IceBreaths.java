/*
 * Runs a per-player ice breath as a three-section state machine (startup, active, recovery) stored
 * in a player attachment, and wears or mends rime crystal items. tryStart attaches a fresh Breath
 * and, on the server, spawns an IceBreathEntity. tick advances the sections and forces recovery
 * when the crystal check fails or another wear step would reach max damage. end discards the
 * entity and removes the attachment. isUsing simply reports whether the attachment is present, so
 * every path keys off it. init drives tick once per server tick and blocks attacks, block breaking
 * and most use actions while a breath is in progress.
 */
package com.selvitec.creature.rimefang;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class IceBreaths {

    /**
     * Sections advance in numeric order. Jumping past RECOVERY ends the breath.
     */
    public static final int STARTUP = 0; // before the breath starts
    public static final int ACTIVE = 1; // the breath
    public static final int RECOVERY = 2; // after the breath

    /**
     * The counter is incremented before the test. Startup therefore ends on the tick where
     * ticksInSection goes from 6 to 7 and is greater than 6.
     */
    public static final int STARTUP_DURATION = 6;
    public static final int RECOVERY_DURATION = 6;

    /**
     * Damage added to the crystal each tick of use. Mending removes only 1 per tick while the
     * player is not breathing.
     */
    public static final int WEAR = 5; // per tick

    public static final AttachmentType<Breath> BREATH = AttachmentRegistry.create(SelvitecMaxMod.id("ice_breath_state"));

    private IceBreaths() {}

    /**
     * ticksInUse counts every tick of the breath. ticksInSection resets to 0 on each jump. entity
     * stays null on the client.
     */
    public static final class Breath {
        public int section = 0;
        public int ticksInUse;
        public int ticksInSection;
        public IceBreathEntity entity;
    }

    public static Breath breath(Player player) {
        return player.getAttached(BREATH);
    }

    public static boolean isUsing(Player player) {
        return breath(player) != null;
    }

    /**
     * For ticksInUse of 0 or 1 the check passes unconditionally. After that it needs the use item
     * to be a rime crystal with room for one more WEAR, e.g. damage 94 of 100 passes but 95 fails.
     */
    private static boolean checkCrystal(Player player, Breath breath) {
        final ItemStack stack = player.getUseItem();

        if (breath != null && breath.ticksInUse <= 1) {
            return true;
        } else {
            return stack.is(SelvitecItems.RIME_CRYSTAL) && stack.getDamageValue() + WEAR < stack.getMaxDamage();
        }
    }

    public static void tryStart(Player player) {
        // A second start while breathing, frozen or in spectator mode does nothing.
        if (isUsing(player) || player.hasEffect(Freezing.FROZEN) || player.isSpectator()) return;

        final Breath breath = new Breath();

        // Only the server spawns the breath entity, so a client-side Breath has no entity.
        if (!player.level().isClientSide()) {
            IceBreathEntity entity = new IceBreathEntity(SelvitecCreatures.ICE_BREATH, player.level(), player);
            // The entity is placed 0.5 below eye height and takes the player's yaw and pitch.
            entity.absSnapTo(player.getX(), player.getY() + player.getEyeHeight() - 0.5, player.getZ(), player.getYRot(), player.getXRot());
            player.level().addFreshEntity(entity);

            breath.entity = entity;
        }

        player.setAttached(BREATH, breath);
    }

    public static void end(Player player) {
        Breath breath = breath(player);

        if (breath != null) {
            // Guarded because client-side breaths hold no entity.
            if (breath.entity != null) breath.entity.discard();

            player.removeAttached(BREATH);
        }
    }

    private static void jumpToSection(Player player, Breath breath, int section) {
        breath.section = section;
        breath.ticksInSection = 0;

        // Going past RECOVERY calls end, which removes the attachment, so callers must recheck
        // isUsing afterwards.
        if (section > RECOVERY) {
            end(player);
        }
    }

    public static void tick(LivingEntity entity) {
        // Only players take part in breaths or mending.
        if (!(entity instanceof Player player)) return;

        final Breath breath = breath(player);

        if (breath != null) {
            // The frozen or spectator end is applied only where isEffectiveAi is true for the
            // player.
            if (player.isEffectiveAi() && (player.hasEffect(Freezing.FROZEN) || player.isSpectator())) {
                end(player);
            }
            else {
                // A failed crystal check forces recovery, unless the breath is already in
                // recovery.
                if (breath.section != RECOVERY && !checkCrystal(player, breath)) {
                    jumpToSection(player, breath, RECOVERY);
                }

                // The counters advance after any jump this tick, so a breath sent into recovery
                // counts that tick as its first recovery tick (ticksInSection becomes 1).
                if (isUsing(player)) {
                    breath.ticksInUse++;
                    breath.ticksInSection++;

                    // ACTIVE has no time limit. It lasts until a crystal check or the wear limit
                    // forces recovery.
                    if (breath.section == STARTUP && breath.ticksInSection > STARTUP_DURATION) {
                        jumpToSection(player, breath, ACTIVE);
                    }
                    else if (breath.section == RECOVERY && breath.ticksInSection > RECOVERY_DURATION) {
                        jumpToSection(player, breath, RECOVERY + 1);
                    }
                }
            }
        }

        // Runs after the state update, so the tick that ends a breath also mends. The crystals in
        // non-equipment slots and the offhand each regain 1 damage.
        if (!isUsing(player)) {
            for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
                mend(stack);
            }

            mend(player.getOffhandItem());
        }

        ItemStack stack = player.getUseItem();

        // If another WEAR would reach max damage, the breath moves to recovery instead, so this
        // wear never breaks the crystal. For example, 95 + 5 is not below 100, so no wear is added.
        if (stack.is(SelvitecItems.RIME_CRYSTAL) && isUsing(player)) {
            // breath is the value read at the start of this tick. isUsing being true here means it
            // was non-null, since this tick can only remove the attachment, never add one.
            if (stack.getDamageValue() + WEAR < stack.getMaxDamage()) {
                stack.hurtAndBreak(WEAR, player, player.getUsedItemHand());
            }
            else if (breath.section != RECOVERY) jumpToSection(player, breath, RECOVERY);
        }
    }

    /**
     * Lowers damage by 1, clamped so it never goes below 0.
     */
    private static void mend(ItemStack stack) {
        if (stack.is(SelvitecItems.RIME_CRYSTAL)) {
            stack.setDamageValue(Math.max(stack.getDamageValue() - 1, 0));
        }
    }

    public static void init() {
        // Breaths and crystal mending advance once per server tick for every player.
        ServerTickEvents.END_SERVER_TICK.register(server -> server.getPlayerList().getPlayers().forEach(IceBreaths::tick));
        // While breathing, only a rime crystal in the used hand may be used. Any other item use
        // fails.
        UseItemCallback.EVENT.register((player, world, hand) -> isUsing(player) && !player.getItemInHand(hand).is(SelvitecItems.RIME_CRYSTAL) ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> isUsing(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> isUsing(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        // Returning false from BEFORE cancels the block break while a breath is in progress.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> !isUsing(player));
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> isUsing(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> isUsing(player) ? InteractionResult.FAIL : InteractionResult.PASS);
    }
}

package com.selvitec.creature.frozen;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecSounds;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The shared freeze behaviour. An entity is frozen by applying {@link #FROZEN}, or by building up its
 * freeze meter (see {@link #addFreezeProgress}) until it reaches {@code 1.0}. While frozen the entity
 * rides a {@link FrozenHoldEntity} that holds it in place, its posture is kept in {@link #POSE}, mobs
 * lose their AI and players cannot interact with the world. Use {@link Cold} for the decaying freeze
 * meter and {@link FrozenPose} for the posture captured at the moment of freezing.
 */
public final class Freezing {
    private Freezing() {}

    /** Duration in ticks of the {@link #FROZEN} effect applied when the meter fills. */
    public static final int FREEZE_DURATION = 50;
    /** Ticks after freeze progress was added before the meter begins to decay. */
    public static final int MAX_FREEZE_DECAY_DELAY = 10;

    /** Marks an entity as frozen; adding it freezes the entity, removing it thaws the entity. */
    public static final Holder<MobEffect> FROZEN = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT,
        SelvitecMaxMod.id("frozen"), new FrozenEffect());

    /**
     * The frozen posture, snapshotted when the entity froze and cleared on thaw. Persistent and synced to
     * all clients; its presence is what marks the entity as frozen.
     */
    public static final AttachmentType<FrozenPose> POSE = AttachmentRegistry.create(
        SelvitecMaxMod.id("frozen_pose"),
        builder -> builder.persistent(FrozenPose.CODEC)
            .syncWith(FrozenPose.STREAM_CODEC, AttachmentSyncPredicate.all()));

    /** Persistent freeze meter state, created on demand. */
    public static final AttachmentType<Cold> COLD = AttachmentRegistry.create(
        SelvitecMaxMod.id("freeze_progress"),
        builder -> builder.persistent(Cold.CODEC).initializer(Cold::new));

    /** Client-side marker: whether the frozen start effects have been dispatched for this entity. */
    private static final AttachmentType<Boolean> SEEN_FROZEN = AttachmentRegistry.create(SelvitecMaxMod.id("frozen_seen"));

    /** The per-entity freeze meter plus the state saved while the entity is frozen. */
    public static final class Cold {
        /**
         * Only the meter and the pre-freeze state are stored; frozenController is not, so after a
         * load tick() recovers it from the vehicle. A missing target is written as an absent
         * field.
         */
        public static final Codec<Cold> CODEC = RecordCodecBuilder.create(i -> i
            .group(
                Codec.FLOAT.fieldOf("freezeProgress").forGetter(c -> c.freezeProgress),
                Codec.INT.fieldOf("freezeDecayDelay").forGetter(c -> c.freezeDecayDelay),
                Codec.BOOL.fieldOf("prevHasAI").forGetter(c -> c.prevHasAI),
                UUIDUtil.CODEC.optionalFieldOf("prevAttackTarget").forGetter(c -> Optional.ofNullable(c.prevAttackTarget)),
                Codec.BOOL.fieldOf("prevFrozen").forGetter(c -> c.prevFrozen))
            .apply(i, (freezeProgress, freezeDecayDelay, prevHasAI, prevAttackTarget, prevFrozen) -> {
                var c = new Cold();
                c.freezeProgress = freezeProgress; c.freezeDecayDelay = freezeDecayDelay;
                c.prevHasAI = prevHasAI; c.prevAttackTarget = prevAttackTarget.orElse(null);
                c.prevFrozen = prevFrozen;
                return c;
            }));

        /** Accumulated freeze, {@code 0..}. Reaching {@code 1.0} applies {@link #FROZEN}. */
        public float freezeProgress;
        /** Ticks left before the meter starts to decay. */
        public int freezeDecayDelay;
        /** Whether the entity had AI before it was frozen, so we only restore what we removed. */
        public boolean prevHasAI = true;
        /** What the entity was targeting before being frozen, to restore its aggro on thaw. */
        public UUID prevAttackTarget;
        /** Whether the entity had the {@link #FROZEN} effect on the previous tick. */
        public boolean prevFrozen;
        /** The hold entity this entity is riding while frozen, or {@code null} when thawed. */
        public FrozenHoldEntity frozenController;
    }

    /**
     * Registers the freeze listeners; each call registers them again.
     */
    public static void init() {
        // Lifecycle: freeze on applying FROZEN, thaw on removal.
        ServerMobEffectEvents.AFTER_ADD.register((instance, entity, context) -> {
            // Thawing and freezing act on the server only; clients follow through the synced POSE
            // attachment.
            if (instance.is(FROZEN) && !entity.level().isClientSide()) onFreeze(entity);
        });
        ServerMobEffectEvents.AFTER_REMOVE.register((instance, entity, context) -> {
            if (instance.is(FROZEN) && !entity.level().isClientSide()) onUnfreeze(entity);
        });

        // Fire damage and death thaw a frozen entity.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Either the effect or the pose counts, so a half-set state is cleared too. The thaw
            // is also run directly, for a pose left without its effect.
            if (source.is(DamageTypeTags.IS_FIRE)
                && (entity.hasEffect(FROZEN) || isFrozen(entity))) {
                entity.removeEffect(FROZEN);
                onUnfreeze(entity);
            }
            // The damage itself is never cancelled; fire only thaws.
            return true;
        });
        ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, health) -> {
            if (entity.hasEffect(FROZEN) || isFrozen(entity)) {
                entity.removeEffect(FROZEN);
                onUnfreeze(entity);
            }
            // Death still proceeds; the thaw only dismounts and discards the hold entity first.
            return true;
        });

        // A frozen player cannot use, attack or break anything.
        UseItemCallback.EVENT.register((player, world, hand) -> frozenPlayer(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> frozenPlayer(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> frozenPlayer(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> frozenPlayer(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        AttackBlockCallback.EVENT.register((player, world, hand, pos, dir) -> frozenPlayer(player) ? InteractionResult.FAIL : InteractionResult.PASS);
        // Returning false cancels the break.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> !frozenPlayer(player));
    }

    /** Whether the player has the {@link #FROZEN} effect. */
    private static boolean frozenPlayer(net.minecraft.world.entity.player.Player player) {
        return player.hasEffect(FROZEN);
    }

    /** Whether {@code e} is frozen, i.e. has a frozen posture attached. */
    public static boolean isFrozen(LivingEntity e) {
        return e.hasAttached(POSE);
    }

    /** {@code e}'s snapshotted frozen posture, or {@code null} if not frozen. */
    public static FrozenPose pose(LivingEntity e) {
        return e.getAttached(POSE);
    }

    /** {@code e}'s accumulated freeze meter; 0 if it has none. */
    public static float freezeProgress(LivingEntity e) {
        var cold = e.getAttached(COLD);
        // Reads without creating the attachment, so querying never adds state.
        return cold == null ? 0 : cold.freezeProgress;
    }

    /**
     * Adds {@code amount} to {@code e}'s freeze meter and resets its decay delay; reaching {@code 1.0}
     * freezes it on the next tick. Server-side only, and a no-op while {@link #FROZEN} is active.
     */
    public static void addFreezeProgress(LivingEntity e, float amount) {
        // The meter cannot build while frozen, so a freeze cannot be extended by adding more cold.
        if (e.level().isClientSide() || e.hasEffect(FROZEN)) return;
        var cold = e.getAttachedOrCreate(COLD);
        cold.freezeProgress += amount;
        // Any addition, however small, restarts the full delay before decay.
        cold.freezeDecayDelay = MAX_FREEZE_DECAY_DELAY;
    }

    /** Freezes the entity: seats it on a hold entity, snapshots its posture and disables a mob's AI. */
    public static void onFreeze(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) return;

        var cold = entity.getAttachedOrCreate(COLD);
        var controller = new FrozenHoldEntity(SelvitecCreatures.FROZEN_HOLD, entity.level());
        // The hold entity is placed at the entity's position and rotation before spawning, so
        // mounting does not shift it.
        controller.absSnapTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
        entity.level().addFreshEntity(controller);
        controller.setYBodyRot(entity.yBodyRot);
        cold.frozenController = controller;

        // Captured before startRiding, so it records the posture from before mounting.
        entity.setAttached(POSE, new FrozenPose(entity.getYRot(), entity.getXRot(), entity.yHeadRot, entity.yBodyRot,
            entity.getSwingAnimation(1), entity.walkAnimation.speed(), entity.walkAnimation.position()));

        entity.startRiding(controller, true, true);
        entity.stopUsingItem();

        if (entity instanceof net.minecraft.world.entity.Mob mob) {
            if (mob.getTarget() != null) cold.prevAttackTarget = mob.getTarget().getUUID();
            // Records whether AI was on, so a mob that already had no AI stays that way on thaw.
            cold.prevHasAI = !mob.isNoAi();
            mob.setNoAi(true);
        }
        entity.playSound(SelvitecSounds.RIMEFANG_ICE_CRACK, 1, 1);
    }

    /** Full thaw: clear the meter, drop the pose and effect, dismount the hold, restore AI and target. */
    public static void onUnfreeze(LivingEntity entity) {
        if (entity == null || entity.level().isClientSide()) return;

        var cold = entity.getAttached(COLD);
        // The meter is cleared even when the entity is not frozen.
        if (cold != null) cold.freezeProgress = 0;

        if (isFrozen(entity)) {
            // Dropped before the effect, so any nested onUnfreeze finds the entity thawed and only
            // clears the meter again.
            entity.removeAttached(POSE); // Presence is the freeze.
            entity.removeEffectNoUpdate(FROZEN);
            var controller = cold == null ? null : cold.frozenController;
            // Falls back to the vehicle when the stored reference is gone, as after a reload.
            if (controller == null && entity.getVehicle() instanceof FrozenHoldEntity c) controller = c;
            if (controller != null) {
                // Dismounting moves the entity, so its position is saved and restored.
                var pos = entity.position(); // Keep the entity where it was frozen after dismounting.
                entity.stopRiding();
                entity.teleportTo(pos.x(), pos.y(), pos.z());
                controller.discard();
                if (cold != null) cold.frozenController = null;
            }
            entity.playSound(SelvitecSounds.RIMEFANG_ICE_CRACK, 1, 0.5f);
            if (entity instanceof net.minecraft.world.entity.Mob mob) {
                // With no Cold record, AI is assumed to have been on before.
                if (mob.isNoAi() && (cold == null || cold.prevHasAI)) mob.setNoAi(false);
                if (cold != null && cold.prevAttackTarget != null) {
                    // Only a player present in this level can be restored as the target.
                    var target = entity.level().getPlayerByUUID(cold.prevAttackTarget);
                    if (target != null) mob.setTarget(target);
                }
            }
        }
    }

    /** Per-entity freeze tick: client effects, or server-side meter, slow, lock and decay. */
    public static void tick(LivingEntity entity) {
        // Client: dispatch start/end/tick effects on frozen transitions.
        if (entity.level().isClientSide()) {
            var frozen = isFrozen(entity);
            // SEEN_FROZEN lives only on the client, so start and end effects fire once per
            // transition.
            if (frozen && !entity.hasAttached(SEEN_FROZEN)) {
                entity.setAttached(SEEN_FROZEN, true);
                CreatureEffects.get().frozenStart(entity);
            } else if (!frozen && entity.hasAttached(SEEN_FROZEN)) {
                entity.removeAttached(SEEN_FROZEN);
                CreatureEffects.get().frozenEnd(entity);
            }
            if (frozen) {
                entity.setShiftKeyDown(false);
                // Tick effects run on every other tick.
                if (entity.tickCount % 2 == 0) CreatureEffects.get().frozenTick(entity);
            }
            return;
        }
        var cold = entity.getAttached(COLD);
        boolean frozen = isFrozen(entity);
        // Entities never touched by cold or freezing skip all work.
        if (cold == null && !frozen) return;
        if (cold == null) cold = entity.getAttachedOrCreate(COLD);

        boolean hasEffect = entity.hasEffect(FROZEN);
        // A full meter is the freeze; below that the meter slows the entity.
        if (cold.freezeProgress >= 1.0F && !hasEffect) {
            // Not ambient and not visible. The meter is clamped to 1.0 so overfilling does not
            // carry past the freeze.
            entity.addEffect(new MobEffectInstance(FROZEN, FREEZE_DURATION, 0, false, false));
            cold.freezeProgress = 1.0F;
        } else if (cold.freezeProgress > 0) {
            // Amplifier is floor(progress * 5 + 1): 0.05 gives 1, 0.5 gives 3, 0.99 gives 5. The
            // 9-tick duration is renewed every tick and runs out soon after the meter empties.
            entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 9, Mth.floor(cold.freezeProgress * 5 + 1), false, false));
        }

        // Recover the hold reference, e.g. after a reload.
        if (cold.frozenController == null && entity.getVehicle() instanceof FrozenHoldEntity seat) {
            cold.frozenController = seat;
        }

        // Re-read because the addEffect above runs onFreeze through AFTER_ADD and attaches the
        // pose on this same tick.
        frozen = isFrozen(entity);
        if (frozen) {
            entity.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 2, 50, false, false));
            entity.setShiftKeyDown(false);
            // The pose outlived the effect, as when FROZEN expired, so thaw now.
            if (!entity.hasEffect(FROZEN)) onUnfreeze(entity);
        } else if (cold.prevFrozen) {
            // The effect was present last tick but the pose is gone; run the thaw so AI, target
            // and the hold entity are restored.
            onUnfreeze(entity);
        }

        if (cold.freezeDecayDelay <= 0) {
            // 0.1 per tick: once the 10-tick delay runs out, a full meter empties in 10 more
            // ticks.
            cold.freezeProgress -= 0.1;
            if (cold.freezeProgress < 0) cold.freezeProgress = 0;
        } else cold.freezeDecayDelay--;

        // Taken after the thaw checks so the next tick compares against this tick's final state.
        cold.prevFrozen = entity.hasEffect(FROZEN);
    }

    public static void afterJump(LivingEntity livingEntity) {
        // A frozen entity on the ground cannot jump: drop the vertical motion.
        if (livingEntity.hasEffect(FROZEN) && livingEntity.onGround()) {
            // Only vertical motion is dropped, and only on the ground.
            livingEntity.setDeltaMovement(livingEntity.getDeltaMovement().multiply(1, 0, 1));
        }
    }
}

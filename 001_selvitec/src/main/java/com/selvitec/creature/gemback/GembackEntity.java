/*
 * A passive cave creature built from its AI goals, a synced deepslate flag and client-side
 * sparkles. The flag is set once at spawn from its height, kept through saves, and read through
 * getDeepslate. On the client, each tick has a one-in-twelve chance of placing a sparkle on its
 * back, turned to match its body. A sneaking player with an empty hand swaps the live entity for a
 * captured-gemback item on the server.
 */
package com.selvitec.creature.gemback;

import com.selvitec.creature.AnimatedSelvitecCreature;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A gemback: a shy cave creature with gems on its back that sparkle. Deep underground its shell
 * is deepslate. It shies from players, and a sneaking player with a free hand can pick it up.
 */
public class GembackEntity extends AnimatedSelvitecCreature {
    /**
     * Synced so the client can read the shell kind; it stays false until finalizeSpawn or a load
     * sets it.
     */
    private static final EntityDataAccessor<Boolean> DEEPSLATE = SynchedEntityData.defineId(GembackEntity.class, EntityDataSerializers.BOOLEAN);

    public GembackEntity(EntityType<? extends GembackEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DEEPSLATE, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence when goals compete. Floating in water beats panic after
        // being hurt, and panic beats fleeing players within 6 blocks (speed modifier 1.0, or 1.3
        // when near). Idle strolling and looking around come last.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 6F, 1.0, 1.3));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    public boolean getDeepslate() {
        return entityData.get(DEEPSLATE);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // Below the zero level the stone turns to deepslate.
        entityData.set(DEEPSLATE, getY() < 0);
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected int deathDuration() {
        return 20;
    }

    @Override
    public void tick() {
        super.tick();
        // Runs on the client only, on about one tick in twelve on average.
        if (level().isClientSide() && isAlive() && random.nextInt(12) == 0) {
            // A glint somewhere on the gems of its back.
            float yaw = yBodyRot * Mth.DEG_TO_RAD;
            // along runs front to back over 80% of the width and across runs side to side over
            // 60%, both centred on the entity. The sin and cos terms turn them by the body yaw
            // into world x and z; with yaw 0, along shifts z and across shifts x.
            double along = (random.nextDouble() - 0.5) * getBbWidth() * 0.8;
            double across = (random.nextDouble() - 0.5) * getBbWidth() * 0.6;
            // The sparkle height is 80 to 100 percent of the box height, so it sits on top of the
            // back.
            CreatureEffects.get().gembackSparkle(this,
                    getX() - Mth.sin(yaw) * along + Mth.cos(yaw) * across,
                    getY() + getBbHeight() * (0.8 + random.nextDouble() * 0.2),
                    getZ() + Mth.cos(yaw) * along + Mth.sin(yaw) * across);
        }
    }

    /** A sneaking player with an empty hand picks it up. */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Any other case, such as a player who is not sneaking, a full hand or a dying gemback,
        // falls back to the parent's interaction.
        if (!player.isShiftKeyDown() || !player.getItemInHand(hand).isEmpty() || !isAlive()) {
            return super.mobInteract(player, hand);
        }
        // Only the server swaps the item and removes the entity; the client returns SUCCESS as
        // well, so both sides treat the click as handled.
        if (!level().isClientSide()) {
            player.setItemInHand(hand, new ItemStack(SelvitecItems.CAPTURED_GEMBACK));
            discard();
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saved so that a reloaded gemback keeps its shell; a missing key loads as false.
        output.putBoolean("deepslate", getDeepslate());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(DEEPSLATE, input.getBooleanOr("deepslate", false));
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.GEMBACK_DIE;
    }
}

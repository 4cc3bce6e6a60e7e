/*
 * Spawns a short, flickering lightning strike. Each constructor picks a random bolt seed and one
 * to three re-flashes, and on normal or hard difficulty tries to light fire around the spawn
 * point. `tick` counts `lightningState` down from 2 and plays thunder only at 2. While the state
 * is zero or more, the bolt is active: clients flash the sky, and on the server a bolt that is not
 * effect-only strikes each living entity in a box around it. Each strike goes through a vanilla
 * `LightningBolt` handed to `thunderHit`, and the struck entities are recorded in `hitEntities`.
 * Fire placement depends on a config flag, `effectOnly` and the server's fire-spread rule.
 */
package com.selvitec.arcana.entity;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.util.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ArcanaLightningBoltEntity extends Entity {
    /**
     * Countdown of the flash: 2 at spawn and on the sound tick, zero or more while active,
     * negative while waiting between flashes.
     */
    private int lightningState;
    /**
     * Re-rolled on every re-flash, so each flash gets a fresh random value.
     */
    public long boltVertex;
    /**
     * Re-flashes left after the first, from 1 to 3; the bolt is discarded once this is 0 and the
     * state goes negative.
     */
    private int boltLivingTime;
    /**
     * When true, no entity is struck and `igniteBlocks` does nothing.
     */
    private final boolean effectOnly;
    private @Nullable ServerPlayer caster;
    /**
     * Entities already struck, kept across every flash so each entity is hit at most once per
     * bolt.
     */
    private final Set<Entity> hitEntities = new HashSet<>();

    public static final String entityName = "sky_lightning_bolt_entity";

    public ArcanaLightningBoltEntity(final EntityType entityType, final Level world) {
        super(entityType, world);
        this.lightningState = 2;
        this.boltVertex = this.random.nextLong();
        this.boltLivingTime = this.random.nextInt(3) + 1;
        this.effectOnly = true;
        Difficulty difficulty = world.getDifficulty();
        if (difficulty == Difficulty.NORMAL || difficulty == Difficulty.HARD) {
            this.igniteBlocks(4);
        }
    }

    public ArcanaLightningBoltEntity(Level world) {
        super(ModEntities.LIGHTNING_BOLT.get(), world);
        this.lightningState = 2;
        this.boltVertex = this.random.nextLong();
        this.boltLivingTime = this.random.nextInt(3) + 1;
        this.effectOnly = true;
        Difficulty difficulty = world.getDifficulty();
        if (difficulty == Difficulty.NORMAL || difficulty == Difficulty.HARD) {
            this.igniteBlocks(4);
        }
    }

    public ArcanaLightningBoltEntity(Level worldIn, double x, double y, double z, boolean effectOnlyIn) {
        super(ModEntities.LIGHTNING_BOLT.get(), worldIn);
        // Position is set before ignition because `igniteBlocks` reads `position()` and
        // `blockPosition()`.
        this.moveOrInterpolateTo(new Vec3(x, y, z), 0.0F, 0.0F);
        this.lightningState = 2;
        this.boltVertex = this.random.nextLong();
        this.boltLivingTime = this.random.nextInt(3) + 1;
        // Assigned before `igniteBlocks`, which returns early while `effectOnly` is true; in the
        // other constructors it is always true, so their ignition call places nothing.
        this.effectOnly = effectOnlyIn;
        Difficulty difficulty = worldIn.getDifficulty();
        if (difficulty == Difficulty.NORMAL || difficulty == Difficulty.HARD) {
            this.igniteBlocks(4);
        }
    }

    public SoundSource getSoundSource() {
        return SoundSource.WEATHER;
    }

    public void setCaster(final @Nullable ServerPlayer casterIn) {
        this.caster = casterIn;
    }

    public void tick() {
        super.tick();
        if (this.lightningState == 2) {
            this.level().playSound((Player)null, this.getX(), this.getY(), this.getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 10000.0F, 0.8F + this.random.nextFloat() * 0.2F);
            this.level().playSound((Player)null, this.getX(), this.getY(), this.getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.WEATHER, 2.0F, 0.5F + this.random.nextFloat() * 0.2F);
        }

        // Trace: spawn 2, then the first tick makes 1 (active), the second makes 0 (active), and
        // the third makes -1 (waiting).
        --this.lightningState;
        if (this.lightningState < 0) {
            if (this.boltLivingTime == 0) {
                this.discard();
            } else if (this.lightningState < -this.random.nextInt(10)) {
                --this.boltLivingTime;
                this.lightningState = 1;
                this.boltVertex = this.random.nextLong();
                this.igniteBlocks(0);
            }
        }

        if (this.lightningState >= 0) {
            if (this.level().isClientSide()) {
                this.level().setSkyFlashTime(2);
            } else if (!this.effectOnly) {
                double searchRadius = 3.0;
                // The box reaches 3 blocks out sideways and below and 9 blocks above the bolt;
                // already-struck entities are filtered out.
                List<Entity> list = this.level().getEntities(this, new AABB(this.getX() - searchRadius, this.getY() - searchRadius, this.getZ() - searchRadius, this.getX() + searchRadius, this.getY() + (double)6.0F + searchRadius, this.getZ() + searchRadius), e -> e.isAlive() && !this.hitEntities.contains(e));

                for (Entity entity : list) {
                    // This bolt is only positioned and passed to the hook and `thunderHit`; it is
                    // never added to the level here.
                    LightningBolt fake = EntityTypes.LIGHTNING_BOLT.create(level(), EntitySpawnReason.EVENT);
                    if (fake != null) {
                        fake.moveOrInterpolateTo(new Vec3(this.getX(), this.getY(), this.getZ()), fake.getYRot(), fake.getXRot());
                        fake.setVisualOnly(false);
                        // When the hook returns true, damage is skipped, but the entity still
                        // joins `hitEntities` below.
                        if (!EventHooks.onEntityStruckByLightning(entity, fake)) {
                            entity.thunderHit((ServerLevel) level(), fake);
                            // Cleared right after `thunderHit`, so struck entities are not left
                            // burning.
                            entity.setRemainingFireTicks(0);
                        }
                    }
                }
                this.hitEntities.addAll(list);

                if (this.caster != null) {
                    // Fires with every entity found this tick, including an empty list.
                    CriteriaTriggers.CHANNELED_LIGHTNING.trigger(this.caster, list);
                }
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        return false;
    }

    /**
     * Sets fire at the bolt's block if it is air and fire can survive there, then makes
     * `extraIgnitions` tries at random cells within one block on each axis. That area is a 27-cell
     * cube that includes the centre. Repeated or occupied cells are simply skipped; constructors
     * pass 4 and re-flashes pass 0.
     */
    private void igniteBlocks(int extraIgnitions) {
        if (MTConfig.SAGE_BOLT_FIRE && !this.effectOnly && !this.level().isClientSide()) {
            if (this.level() instanceof ServerLevel server && !server.canSpreadFireAround(this.blockPosition())) {
                return;
            }

            BlockState blockstate = Blocks.FIRE.defaultBlockState();
            BlockPos blockpos = Utils.toBlockPos(this.position());
            if (this.level().getBlockState(blockpos).isAir() && blockstate.canSurvive(this.level(), blockpos)) {
                this.level().setBlockAndUpdate(blockpos, blockstate);
            }

            for(int i = 0; i < extraIgnitions; ++i) {
                BlockPos blockpos1 = blockpos.offset(this.random.nextInt(3) - 1, this.random.nextInt(3) - 1, this.random.nextInt(3) - 1);
                if (this.level().getBlockState(blockpos1).isAir() && blockstate.canSurvive(this.level(), blockpos1)) {
                    this.level().setBlockAndUpdate(blockpos1, blockstate);
                }
            }

        }
    }

    /**
     * Compares squared distances, so at view scale 1 it renders while the squared distance is
     * below 4096 (64 blocks).
     */
    public boolean shouldRenderAtSqrDistance(final double distance) {
        double renderRange = (double)64.0F * this.getViewScale();
        return distance < renderRange * renderRange;
    }

    /**
     * No bolt state is written or read, and nothing is synced.
     */
    protected void readAdditionalSaveData(final ValueInput input) {
    }

    protected void addAdditionalSaveData(final ValueOutput output) {
    }

    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(final CompoundTag compound) {
    }

    protected void addAdditionalSaveData(final CompoundTag compound) {
    }
}

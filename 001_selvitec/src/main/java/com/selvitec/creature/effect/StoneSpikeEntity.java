/*
 * Raises a one-shot spike. On its first client tick it triggers the emerge effect. On server tick
 * 2 it plays the emerge sound and strikes each living entity in its box, stretched one block
 * upward. Because the strike is tied to a single tick, each victim is hit once without any record
 * of who was struck. The block state is synced and saved, while the caster is held only in memory.
 * A GeckoLib controller plays the emerge animation, and the server discards the spike after
 * LIFETIME.
 */
package com.selvitec.creature.effect;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A spike of the ground's own block that bursts up, skewering what stands over it once, and
 * sinks away after {@link #LIFETIME} ticks.
 */
public class StoneSpikeEntity extends Entity implements GeoEntity {
    static final int LIFETIME = 40;
    static final float DAMAGE = 6F;
    /**
     * Built with thenPlay, so it runs once rather than looping.
     */
    private static final RawAnimation EMERGE = RawAnimation.begin().thenPlay("emerge");

    /**
     * Synced so the client has the same block the server chose.
     */
    private static final EntityDataAccessor<BlockState> BLOCK = SynchedEntityData.defineId(StoneSpikeEntity.class, EntityDataSerializers.BLOCK_STATE);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Excluded from the strike and credited as the attacker; not saved.
     */
    private LivingEntity caster;

    public StoneSpikeEntity(EntityType<? extends StoneSpikeEntity> type, Level level) {
        super(type, level);
    }

    public void setCaster(LivingEntity caster) {
        this.caster = caster;
    }

    public void setBlock(BlockState block) {
        entityData.set(BLOCK, block);
    }

    public BlockState getBlock() {
        return entityData.get(BLOCK);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BLOCK, Blocks.STONE.defaultBlockState());
    }

    @Override
    public void tick() {
        super.tick();
        // Client copies return here, so damage, sound and removal all come from the server.
        if (level().isClientSide()) {
            if (tickCount == 1) CreatureEffects.get().stoneSpikeEmerge(this);
            return;
        }
        // The strike sits on tick 2, after the client effect on tick 1. Tying it to one exact tick
        // makes it fire once.
        if (tickCount == 2) {
            playSound(SelvitecSounds.CRAGLING_SPIKE_EMERGE, 1F, 1F);
            // expandTowards adds one block above the bounding box, so an entity standing on top of
            // the spike is caught.
            for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(0, 1, 0),
                    e -> e != caster && e.isAlive())) {
                // With no caster, generic damage is used.
                DamageSource source = caster != null ? damageSources().mobAttack(caster) : damageSources().generic();
                victim.hurtServer((ServerLevel) level(), source, DAMAGE);
                // Adds 0.6 upward to the victim's motion.
                victim.push(0, 0.6, 0);
            }
        }
        // The spike is removed once tickCount passes 40.
        if (tickCount > LIFETIME) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Zero transition ticks; setAndContinue keeps EMERGE as the current animation each time
        // the controller is asked.
        controllers.add(new AnimationController<>("controller", 0, test -> test.setAndContinue(EMERGE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing block key keeps the current synced value.
        input.read("block", BlockState.CODEC).ifPresent(this::setBlock);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("block", BlockState.CODEC, getBlock());
    }
}

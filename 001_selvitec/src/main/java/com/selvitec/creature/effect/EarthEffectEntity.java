/*
 * Holds the state shared by earth entities raised by geomancy: a synced block state and size tier
 * that clients can read, and a caster kept both as a live reference and as a UUID. Only the UUID
 * is saved; after a load, the live reference stays empty until getCaster finds the entity again on
 * the server. The entity ignores all damage. When a client removes it, breakEffect runs, and
 * subclasses can override it to show something other than block debris.
 */
package com.selvitec.creature.effect;

import com.selvitec.creature.CreatureEffects;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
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
 * Earth raised by a geomancer: a block it is made of, a size tier and the caster that raised
 * it. It cannot be hurt, and it crumbles into block debris on the client when it goes.
 */
public abstract class EarthEffectEntity extends Entity {

    /** Sizes, smallest first; renderers index their shapes by the ordinal. */
    public enum Tier {
        /**
         * NONE is ordinal 0 and MEDIUM, the default, is ordinal 2; getTier depends on this order.
         */
        NONE, SMALL, MEDIUM, LARGE, HUGE
    }

    /**
     * Block and tier are synced so the client has them for rendering; the tier goes over as its
     * ordinal int.
     */
    private static final EntityDataAccessor<BlockState> BLOCK = SynchedEntityData.defineId(EarthEffectEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Integer> TIER = SynchedEntityData.defineId(EarthEffectEntity.class, EntityDataSerializers.INT);

    /**
     * casterId is the saved form. caster is a cache filled by setCaster or by lookup, and it is
     * never written out.
     */
    private UUID casterId;
    private LivingEntity caster;

    protected EarthEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    protected EarthEffectEntity(EntityType<?> type, Level level, LivingEntity caster, BlockState block) {
        this(type, level);
        setCaster(caster);
        setBlock(block);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(BLOCK, Blocks.STONE.defaultBlockState());
        // A new entity is stone at MEDIUM until setBlock or setTier changes it.
        builder.define(TIER, Tier.MEDIUM.ordinal());
    }

    public BlockState getBlock() {
        return entityData.get(BLOCK);
    }

    public void setBlock(BlockState block) {
        entityData.set(BLOCK, block);
    }

    public Tier getTier() {
        Tier[] all = Tier.values();
        // floorMod wraps any stored int into the range of Tier, so an out-of-range value never
        // throws. For example, 7 becomes 7 mod 5 = 2 (MEDIUM), and -1 becomes 4 (HUGE).
        return all[Math.floorMod(entityData.get(TIER), all.length)];
    }

    public void setTier(Tier tier) {
        entityData.set(TIER, tier.ordinal());
    }

    /** The caster, looked up again by id after a reload; null when gone. */
    public LivingEntity getCaster() {
        // The lookup runs only on a server, only while the cache is empty and an id is known. If
        // the caster is not loaded or is not a LivingEntity, the result stays null and the lookup
        // is tried again on the next call. On the client this returns whatever setCaster gave,
        // which may be null.
        if (caster == null && casterId != null && level() instanceof ServerLevel server
                && server.getEntity(casterId) instanceof LivingEntity living) {
            caster = living;
        }
        return caster;
    }

    public void setCaster(LivingEntity caster) {
        this.caster = caster;
        // Passing null clears both fields, so no caster is saved.
        this.casterId = caster == null ? null : caster.getUUID();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public void onClientRemoval() {
        super.onClientRemoval();
        // Runs after the base removal handling, on each client copy as it is removed.
        breakEffect();
    }

    /** What the client shows as it goes: block debris by default. */
    protected void breakEffect() {
        CreatureEffects.get().earthEffectBreak(this);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // A missing block key keeps the current synced value instead of clearing it.
        input.read("block", BlockState.CODEC).ifPresent(this::setBlock);
        // The saved tier is wrapped the same way as in getTier, and a missing key reads as MEDIUM.
        setTier(Tier.values()[Math.floorMod(input.getIntOr("tier", Tier.MEDIUM.ordinal()), Tier.values().length)]);
        casterId = input.read("caster", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("block", BlockState.CODEC, getBlock());
        output.putInt("tier", getTier().ordinal());
        // With no caster the key is left out, and loading then reads null.
        if (casterId != null) output.store("caster", UUIDUtil.CODEC, casterId);
    }

}

/*
 * Runs a crack in a straight line along its yaw, half a block per tick, on both client and server.
 * On the client it only plays effects: a rumble when it starts and a trail fed by the block
 * beneath it. The server ends the crack after LIFETIME ticks or over air, drops a
 * GroundFissurePieceEntity every two blocks, and hurts and lifts each living entity it passes. The
 * hit set limits that to once per entity. The Rumbler methods report its position and tie the
 * rumble to its life.
 */
package com.selvitec.creature.effect;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.geomancy.Rumbler;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * A crack that runs along the ground in the direction it faces, leaving crack pieces behind and
 * throwing up whoever it passes under, once each; the ground rumbles as it goes.
 */
public class GroundFissureEntity extends Entity implements Rumbler {
    /**
     * 30 ticks at 0.5 blocks a tick gives a run of at most about 15 blocks.
     */
    static final int LIFETIME = 30;
    static final double SPEED = 0.5;
    static final float DAMAGE = 4F;

    private LivingEntity caster;
    /**
     * Entities already struck; kept for the whole run so none is hit twice.
     */
    private final Set<Entity> hit = new HashSet<>();
    /**
     * Distance moved since the last piece, counted on the server only.
     */
    private double travelled;

    public GroundFissureEntity(EntityType<? extends GroundFissureEntity> type, Level level) {
        super(type, level);
    }

    public void setCaster(LivingEntity caster) {
        this.caster = caster;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Pitch 0 keeps the step level, so the crack stays at its starting height. setPos moves it
        // without collision.
        Vec3 step = Vec3.directionFromRotation(0, getYRot()).scale(SPEED);
        setDeltaMovement(step);
        setPos(position().add(step));
        // The block half a block below the position is the ground the crack runs on. Air ends the
        // crack, and on the client the block state is passed to the trail.
        BlockState ground = level().getBlockState(BlockPos.containing(getX(), getY() - 0.5, getZ()));
        if (level().isClientSide()) {
            // The rumble starts only on tick 1, once per client copy, while the trail runs every
            // tick.
            if (tickCount == 1) CreatureEffects.get().groundFissureRumble(this);
            CreatureEffects.get().groundFissureTrail(this, ground);
            return;
        }
        // This check comes before pieces and damage, so the tick that ends the crack spawns and
        // hurts nothing.
        if (tickCount > LIFETIME || ground.isAir()) {
            discard();
            return;
        }
        travelled += SPEED;
        // At SPEED 0.5 the counter reaches 2 every fourth tick, so a piece is left every 2 blocks.
        // Resetting to 0 loses nothing because 2 is a whole multiple of 0.5.
        if (travelled >= 2) {
            travelled = 0;
            GroundFissurePieceEntity piece = new GroundFissurePieceEntity(SelvitecCreatures.GROUND_FISSURE_PIECE, level());
            piece.snapTo(getX(), getY(), getZ(), getYRot(), 0);
            level().addFreshEntity(piece);
        }
        // The box is grown by 0.5 on each side. The caster, dead entities and anyone already in
        // hit are skipped.
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.5),
                e -> e != caster && e.isAlive() && !hit.contains(e))) {
            hit.add(victim);
            // With no caster, generic damage is used instead of a mob attack.
            DamageSource source = caster != null ? damageSources().mobAttack(caster) : damageSources().generic();
            victim.hurtServer((ServerLevel) level(), source, DAMAGE);
            // Adds 0.5 upward to the victim's motion.
            victim.push(0, 0.5, 0);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override public double getRumblerX() { return getX(); }
    @Override public double getRumblerY() { return getY(); }
    @Override public double getRumblerZ() { return getZ(); }
    @Override public float getRumbleVolume() { return 1F; }
    @Override public float getRumblePitch() { return 1F; }
    /**
     * The rumble is live while the fissure exists and finished once it is removed.
     */
    @Override public boolean isRumbling() { return isAlive(); }
    @Override public boolean isFinishedRumbling() { return isRemoved(); }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}

/*
 * Moves a venom projectile by hand each tick, without the engine's physics: it steps by its
 * current motion, then gravity and drag bend the next step. Only the server resolves hits. The
 * first living entity in the search box that is not the owner or a cliff wyrm takes damage and
 * poison, and the spit is removed. Crossing a block on the step's path, or an age past LIFETIME,
 * also removes it. Nothing is saved, so the owner link lives only in memory.
 */
package com.selvitec.creature.cliffwyrm;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A glob of cliff wyrm venom: it arcs under light gravity and poisons the first living thing it
 * hits, or splashes on a block.
 */
public class PoisonSpitEntity extends Entity {
    static final float DAMAGE = 3F;
    static final int POISON_TICKS = 100;
    static final int LIFETIME = 100;

    /** Last tick's motion, for the renderer to blend. */
    public double prevMotionX, prevMotionY, prevMotionZ;
    /**
     * Set by setOwner after spawning. When it was never set, hits deal magic damage and the poison
     * is added with no source entity.
     */
    private LivingEntity owner;

    public PoisonSpitEntity(EntityType<? extends PoisonSpitEntity> type, Level level) {
        super(type, level);
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Motion is read before gravity is applied, so the renderer's previous motion and this
        // tick's step use the same vector.
        Vec3 motion = getDeltaMovement();
        prevMotionX = motion.x;
        prevMotionY = motion.y;
        prevMotionZ = motion.z;
        Vec3 from = position();
        Vec3 to = from.add(motion);
        setYRot((float) Math.toDegrees(Math.atan2(-motion.x, motion.z)));
        setPos(to);
        // Example: a vertical motion of 0 becomes (0 - 0.03) * 0.99 = -0.0297 on the next tick,
        // and horizontal speed shrinks by one percent each tick.
        setDeltaMovement(motion.add(0, -0.03, 0).scale(0.99));
        if (level().isClientSide()) return;
        // The search box is the spit's box after the move, stretched along this tick's motion.
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().expandTowards(motion),
                e -> e != owner && e.isAlive() && !(e instanceof CliffWyrmEntity))) {
            DamageSource source = owner != null ? damageSources().mobProjectile(this, owner) : damageSources().magic();
            victim.hurtServer((ServerLevel) level(), source, DAMAGE);
            victim.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS), owner);
            // Only the first match is struck, then the spit is removed and the tick ends.
            discard();
            return;
        }
        // The block ray runs from the old position to the new one, so a wall crossed during the
        // step removes the spit even though it has already been placed past it.
        if (level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                != HitResult.Type.MISS || tickCount > LIFETIME) {
            discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Returning false makes the spit ignore all damage.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}

/*
 * Creates an undamageable, short-lived spot of sun damage. It waits WARMUP ticks, then on each of
 * the next STRIKE ticks hurts and ignites living entities in a vertical cylinder around it, then
 * removes itself. Only the caster's UUID is saved, and caster() turns it back into an entity when
 * needed. When the caster is the Sun Chieftain, immuneToHelion filters out its tribe, other
 * chieftains and entities carrying KIN_TAG.
 */
package com.selvitec.creature.sunchieftain;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A sunstrike: a shaft of sunlight that gathers over a block for {@link #WARMUP} ticks, then
 * burns and hurts everything living at that spot for {@link #STRIKE} ticks. The Sun Chieftain's
 * strikes spare its own people (see {@link #immuneToHelion}).
 */
public class SunstrikeEntity extends Entity {
    public static final int WARMUP = 30;
    public static final int STRIKE = 10;
    static final double RADIUS = 1.5;
    static final float DAMAGE = 8F;
    /** Tag the chieftain gives its summoned kin. */
    static final String KIN_TAG = "selvitec_sun_chieftain_kin";

    private UUID casterId;
    /**
     * Cached entity for casterId. After loading it stays null until caster() finds the entity on
     * the server.
     */
    private LivingEntity caster;

    public SunstrikeEntity(EntityType<? extends SunstrikeEntity> type, Level level) {
        super(type, level);
    }

    /** A strike on the top of block (x, y, z). */
    public SunstrikeEntity(EntityType<? extends SunstrikeEntity> type, Level level, LivingEntity caster, int x, int y, int z) {
        this(type, level);
        this.caster = caster;
        this.casterId = caster == null ? null : caster.getUUID();
        // Centres the strike on the block's top face: block (10, 64, -3) gives position (10.5, 65,
        // -2.5).
        setPos(x + 0.5, y + 1, z + 0.5);
    }

    /** The chieftain's own strikes leave its tribe and kin unharmed. */
    public static boolean immuneToHelion(net.minecraft.world.entity.Entity entity) {
        return entity instanceof LeaderSunstrikeImmune || entity instanceof SunChieftainEntity
                || entity.getTags().contains(KIN_TAG);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // With tickCount from 30 through 39 it strikes ten times, and at 40 it is removed. Only
        // the server runs this.
        if (tickCount >= WARMUP && tickCount < WARMUP + STRIKE) strike((ServerLevel) level());
        if (tickCount >= WARMUP + STRIKE) discard();
    }

    private void strike(ServerLevel level) {
        LivingEntity source = caster();
        boolean leader = source instanceof SunChieftainEntity;
        // The box reaches 1.5 blocks sideways and 2 up and down. The filter then measures only
        // horizontal distance, by using the victim's own Y, so the hit area is a cylinder of
        // radius 1.5. The caster is never hit.
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(RADIUS, 2, RADIUS), e -> e.isAlive() && e != source
                        && e.distanceToSqr(getX(), e.getY(), getZ()) <= RADIUS * RADIUS)) {
            // Immunity applies only to strikes whose caster is a chieftain. Any other caster, or
            // none, hurts everyone in range.
            if (leader && immuneToHelion(victim)) continue;
            DamageSource damage = source != null ? damageSources().indirectMagic(this, source) : damageSources().magic();
            // Fire follows only a hit that hurtServer accepted. A refused hit leaves the victim
            // unburnt.
            if (victim.hurtServer(level, damage, DAMAGE)) victim.igniteForSeconds(3);
        }
    }

    private LivingEntity caster() {
        // Retries the UUID lookup on every call until it succeeds, so a caster that was not yet
        // loaded can still be found on later strikes.
        if (caster == null && casterId != null && level() instanceof ServerLevel server
                && server.getEntity(casterId) instanceof LivingEntity living) {
            caster = living;
        }
        return caster;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        casterId = input.read("caster", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (casterId != null) output.store("caster", UUIDUtil.CODEC, casterId);
    }
}

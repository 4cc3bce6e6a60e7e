/*
 * spawn puts a slash ahead of the owner's eyes, gives it the owner, roll, damage ratio and the
 * held blade's colour, and adds it to the level. Each server tick the slash is discarded once its
 * age passes lifetime. Otherwise it attacks and stuns every living entity in its box except the
 * owner, and lastHit with hitInterval spaces repeat hits on one target. Colour and roll are synced
 * entity data, while lifetime, ratio and lastHit stay on the server.
 */
package com.selvitec.blade.entity;

import com.selvitec.blade.combat.AttackManager;
import com.selvitec.blade.combat.StunManager;
import com.selvitec.blade.state.BladeState;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A slash arc left where a blade swings: it stands still for its lifetime and cuts every living
 * entity inside it, once per {@link #hitInterval()} ticks, with its owner's attack damage times
 * its damage ratio.
 */
public class SlashEffectEntity extends BladeProjectile {
    /**
     * These are synced entity data, so clients see the colour and roll that the server sets in
     * spawn.
     */
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(SlashEffectEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ROTATION_ROLL = SynchedEntityData.defineId(SlashEffectEntity.class, EntityDataSerializers.FLOAT);

    private int lifetime = 10;
    private float damageRatio = 1.0F;
    /** When each entity was last cut, by tick count, so the interval holds per target. */
    private final Map<Entity, Integer> lastHit = new HashMap<>();

    public SlashEffectEntity(EntityType<? extends SlashEffectEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(COLOR, DriveEntity.DEFAULT_COLOR);
        builder.define(ROTATION_ROLL, 0.0f);
    }

    public int getColor() { return getEntityData().get(COLOR); }
    public void setColor(int color) { getEntityData().set(COLOR, color); }
    public float getRotationRoll() { return getEntityData().get(ROTATION_ROLL); }
    public void setRotationRoll(float roll) { getEntityData().set(ROTATION_ROLL, roll); }
    public int getLifetime() { return lifetime; }
    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
    public void setDamageRatio(float damageRatio) { this.damageRatio = damageRatio; }

    /** A slash cuts each target once. */
    protected int hitInterval() {
        // With MAX_VALUE, tickCount - last never reaches the interval, so once a target is in
        // lastHit it is skipped for the rest of the slash's life.
        return Integer.MAX_VALUE;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        // The test is strictly greater: with the default lifetime 10 the slash still cuts on tick
        // 10 and is discarded on the next tick, before any hit.
        if (lifetime < tickCount) {
            discard();
            return;
        }
        Entity owner = getOwner();
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox(),
                e -> e != owner && e.isAlive())) {
            Integer last = lastHit.get(target);
            // With JudgementCutEntity's interval 4, a target hit at tick 2 is skipped at ticks 3
            // to 5 and hit again at tick 6.
            if (last != null && tickCount - last < hitInterval()) continue;
            lastHit.put(target, tickCount);
            // The damage source names the slash as the direct entity and the owner as the cause.
            AttackManager.doAttackWith(damageSources().indirectMagic(this, owner), damage(owner), target, true, false);
            StunManager.setStun(target);
        }
    }

    private float damage(Entity owner) {
        // An owner that is missing or not living gives a base of 1, so a judgement cut's ratio 0.5
        // deals 0.5.
        float base = owner instanceof LivingEntity living
                ? (float) living.getAttributeValue(Attributes.ATTACK_DAMAGE) : 1.0F;
        return base * damageRatio;
    }

    /** Spawns a slash around {@code owner}'s reach, coloured by its held blade. */
    public static SlashEffectEntity spawn(EntityType<? extends SlashEffectEntity> type, LivingEntity owner,
                                          double distance, float roll, float damageRatio) {
        SlashEffectEntity slash = type.create(owner.level(), net.minecraft.world.entity.EntitySpawnReason.TRIGGERED);
        // create can return null; then nothing spawns and callers get null.
        if (slash == null) return null;
        var pos = owner.getEyePosition().add(owner.getLookAngle().scale(distance));
        // Subtracting half the box height centres the box vertically on the point that lies
        // distance blocks along the look.
        slash.setPos(pos.x, pos.y - slash.getBbHeight() / 2, pos.z);
        slash.setYRot(owner.getYRot());
        slash.setOwner(owner);
        slash.setRotationRoll(roll);
        slash.setDamageRatio(damageRatio);
        // Without blade state the slash keeps DriveEntity's default colour, defined in
        // defineSynchedData.
        if (BladeState.has(owner.getMainHandItem())) {
            slash.setColor(BladeState.of(owner.getMainHandItem()).getColorCode());
        }
        owner.level().addFreshEntity(slash);
        return slash;
    }
}

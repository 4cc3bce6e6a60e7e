/*
 * A short-lived entity with no physics that stands in for one player swing of the greataxe. It is
 * spawned with its caster and its swing style, and it copies the caster's position and rotation
 * every tick. On one fixed tick it performs a single server-side cleave. Caster and style are
 * synced so clients can place and draw the swing. Nothing is saved, so a swing does not survive a
 * reload.
 */
package com.selvitec.creature.colossus;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * One swing of the colossus greataxe, held by the player who swings it: it follows the player
 * and, at the height of the swing, cleaves everything in front of them once.
 */
public class GreataxeSwingEntity extends Entity {
    private static final EntityDataAccessor<Boolean> VERTICAL = SynchedEntityData.defineId(GreataxeSwingEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Kept as a UUID and looked up on every tick, so the entity holds no reference to the player
     * object itself.
     */
    private static final EntityDataAccessor<Optional<UUID>> CASTER = SynchedEntityData.defineId(GreataxeSwingEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Tick of the swing on which it lands, overhead or sideways. */
    static final int HIT_VERTICAL = 14, HIT_HORIZONTAL = 10;
    static final double REACH = 4.0;
    /** Half-width of the cleave, in degrees either side of the facing. */
    static final double ARC = 60;
    static final float DAMAGE_FACTOR = 1.5F;

    /**
     * Entities already struck by this swing. The cleave skips them, so no victim takes damage
     * twice from one swing.
     */
    private final Set<Entity> hit = new HashSet<>();

    public GreataxeSwingEntity(EntityType<? extends GreataxeSwingEntity> type, Level level) {
        super(type, level);
        // Lets the swing pass through blocks and entities while it follows the caster.
        noPhysics = true;
    }

    public GreataxeSwingEntity(EntityType<? extends GreataxeSwingEntity> type, Level level, Player caster, boolean vertical) {
        this(type, level);
        entityData.set(CASTER, Optional.of(caster.getUUID()));
        entityData.set(VERTICAL, vertical);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(VERTICAL, false);
        builder.define(CASTER, Optional.empty());
    }

    public Player getCaster() {
        // Null when no caster was set, or when that player is not in this level.
        return entityData.get(CASTER).map(id -> level().getPlayerByUUID(id)).orElse(null);
    }

    public boolean getVertical() {
        return entityData.get(VERTICAL);
    }

    @Override
    public void tick() {
        super.tick();
        Player caster = getCaster();
        if (caster == null) {
            // The server removes a swing whose caster is missing, but only after its first tick.
            if (!level().isClientSide() && tickCount > 1) discard();
            return;
        }
        snapTo(caster.getX(), caster.getY(), caster.getZ(), caster.getYRot(), caster.getXRot());
        // Example: a horizontal swing lands on tickCount 10 and an overhead swing on tickCount 14.
        // tickCount passes each value once, so cleave runs once per swing.
        if (!level().isClientSide() && tickCount == (getVertical() ? HIT_VERTICAL : HIT_HORIZONTAL)) {
            cleave((ServerLevel) level(), caster);
        }
    }

    private void cleave(ServerLevel level, Player caster) {
        // The look direction is flattened to the horizontal plane, so looking up or down does not
        // narrow the arc.
        Vec3 facing = caster.getLookAngle().multiply(1, 0, 1).normalize();
        // Example: a caster with 10 attack damage deals 15 to each victim.
        float damage = (float) caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * DAMAGE_FACTOR;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, caster.getBoundingBox().inflate(REACH),
                e -> e != caster && e.isAlive() && !hit.contains(e))) {
            Vec3 to = victim.position().subtract(caster.position()).multiply(1, 0, 1);
            // The horizontal reach allows for the victim's half-width, so a mob 0.6 wide is
            // reached up to 4.3 blocks away.
            if (to.length() > REACH + victim.getBbWidth() / 2) continue;
            // Victims almost exactly at the caster's position skip the angle test. For any other
            // victim the angle from the facing must be at most 60 degrees: one at 45 degrees (dot
            // about 0.71) is hit, and one at 90 degrees (dot 0) is not. Clamping keeps acos inside
            // its domain despite rounding.
            if (to.lengthSqr() > 1.0E-4 && Math.toDegrees(Math.acos(Math.clamp(to.normalize().dot(facing), -1, 1))) > ARC) continue;
            hit.add(victim);
            victim.hurtServer(level, damageSources().playerAttack(caster), damage);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}

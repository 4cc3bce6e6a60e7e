package com.selvitec.arcana.entity.arcane_circle;

import com.selvitec.arcana.entity.ModEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The sevenfold bloom: a turning shield circle opened where its caster stands. For as long as it
 * lasts, explosions spare every block and creature inside its sphere
 * (SevenfoldBloomSpellEffect.sevenfoldBloomExplosionProtection asks isPointInRadiusOfCircle).
 */
public class SevenfoldBloomArcaneCircleEntity extends ArcaneCircleEntity {

    /** Ticks the shield stands. */
    public static final int LIFETIME = 600;
    /** The protected sphere's radius is the circle's size times this. */
    public static final float RADIUS_PER_SIZE = 3.0f;

    public SevenfoldBloomArcaneCircleEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public SevenfoldBloomArcaneCircleEntity(Level level, Player caster, float r, float g, float b, float a,
            float r2, float g2, float b2, float size) {
        this(ModEntities.SEVENFOLD_BLOOM.get(), level);
        this.setCasterUUID(caster.getUUID());
        this.setColor(r, g, b, a, r2, g2, b2, a);
        this.setCircleSize(size);
        this.setPos(caster.getX(), caster.getY() + 0.05, caster.getZ());
    }

    /** Whether the point lies inside the protected sphere around the circle's centre. */
    public boolean isPointInRadiusOfCircle(Vec3 point) {
        double radius = getCircleSize() * RADIUS_PER_SIZE;
        return point.distanceToSqr(position()) <= radius * radius;
    }

    @Override
    public void tick() {
        super.tick();
        this.yRotO = this.getYRot();
        this.setYRot(this.getYRot() + getRotationSpeed() * 10f);
        if (level().isClientSide()) {
            return;
        }
        setLife(getLife() + 1);
        setRotationRoll(getRotationRoll() + getRotationSpeed());
        if (getLife() >= LIFETIME) {
            discard();
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float damage) {
        return false;
    }
}

// Stand-in for Minecraft's AreaEffectCloud: a lingering cloud of a radius that lasts its duration.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * On the server, every five ticks, copies its effects onto living entities within its radius,
 * until its age reaches its duration.
 */
public class AreaEffectCloud extends Entity {
    private float radius = 3.0F;
    private int duration = 600;
    private LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityTypes.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount >= duration) discard();
        // Every five ticks the cloud's effects reach the creatures standing in it.
        if (!effects.isEmpty() && !level().isClientSide() && tickCount % 5 == 0) {
            double r = getRadius();
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(r, 0.5, r))) {
                if (e.distanceToSqr(getX(), e.getY(), getZ()) <= r * r) {
                    // Unlike the game, this stub has no reapplication delay per creature.
                    for (net.minecraft.world.effect.MobEffectInstance effect : effects) {
                        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(effect));
                    }
                }
            }
        }
    }

    private final java.util.List<net.minecraft.world.effect.MobEffectInstance> effects = new java.util.ArrayList<>();

    /** An effect the cloud gives to those standing in it. */
    public void addEffect(net.minecraft.world.effect.MobEffectInstance effect) {
        effects.add(effect);
    }
}

package com.selvitec.ultrafast.entity;

import com.selvitec.ultrafast.item.UltraFastItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Thrown haze grenade: on impact, spawns an {@link AreaEffectCloud} at its position. */
public class HazeEntity extends ThrowableEntity implements ItemSupplier {
    public static final float CLOUD_RADIUS = 3f;

    private boolean detonated = false;

    public HazeEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public boolean hasDetonated() {
        return detonated;
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack(UltraFastItems.HAZE_CHARGE);
    }

    @Override
    protected void onImpact() {
        detonate();
    }

    /** Spawns the cloud, lasting as many ticks as this entity's life setting, owned by the thrower if it is a living entity. */
    public void detonate() {
        // Single detonation, server side only.
        if (detonated || !(level() instanceof ServerLevel server)) {
            return;
        }
        detonated = true;

        AreaEffectCloud cloud = new AreaEffectCloud(server, getX(), getY(), getZ());
        cloud.setRadius(CLOUD_RADIUS);
        // The cloud lasts as many ticks as the grenade's life; with the default of 100 that is 100
        // ticks. A negative life (no expiry) keeps the cloud's own default duration.
        if (getLife() >= 0) {
            cloud.setDuration(getLife());
        }
        // Projectile or missing owners give an ownerless cloud.
        cloud.setOwner(getOwner() instanceof LivingEntity living ? living : null);
        server.addFreshEntity(cloud);
        // Removed only after the cloud is added, so it is spawned from this entity's final
        // position.
        discard();
    }

}

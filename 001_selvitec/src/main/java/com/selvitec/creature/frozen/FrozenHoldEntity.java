package com.selvitec.creature.frozen;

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
 * The invisible seat a frozen entity rides: it holds the rider in place, turned the way it was
 * when it froze, and goes away once nobody rides it.
 */
public class FrozenHoldEntity extends Entity {
    private float bodyYaw;

    public FrozenHoldEntity(EntityType<? extends FrozenHoldEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** The body turn the rider keeps while it is held. */
    public void setYBodyRot(float yaw) {
        this.bodyYaw = yaw;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        for (Entity rider : getPassengers()) {
            if (rider instanceof LivingEntity living) {
                living.yBodyRot = bodyYaw;
                living.yBodyRotO = bodyYaw;
            }
        }
        // An empty seat is left over from a thaw that did not clean up, e.g. after a reload.
        if (!level().isClientSide() && tickCount > 1 && !isVehicle()) discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        bodyYaw = input.getFloatOr("body_yaw", 0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("body_yaw", bodyYaw);
    }
}

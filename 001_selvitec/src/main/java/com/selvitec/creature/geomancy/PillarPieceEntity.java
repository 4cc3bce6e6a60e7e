package com.selvitec.creature.geomancy;

import com.selvitec.creature.effect.EarthEffectEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A chunk of a broken pillar: it falls under gravity and crumbles after {@link #LIFETIME} ticks
 * or on landing.
 */
public class PillarPieceEntity extends EarthEffectEntity {
    static final int LIFETIME = 40;

    public PillarPieceEntity(EntityType<? extends PillarPieceEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0).scale(0.98));
        move(net.minecraft.world.entity.MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide() && (onGround() || tickCount > LIFETIME)) discard();
    }
}

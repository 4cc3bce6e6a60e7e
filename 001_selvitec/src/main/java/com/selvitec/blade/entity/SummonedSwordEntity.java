package com.selvitec.blade.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A summoned sword: a conjured blade flown like a drive, striking each target once, that lasts
 * longer and flies until it hits.
 */
public class SummonedSwordEntity extends DriveEntity implements SummonedSwordLike {

    public SummonedSwordEntity(EntityType<? extends SummonedSwordEntity> type, Level level) {
        super(type, level);
        setLifetime(100);
        setDamage(1.0D);
    }
}

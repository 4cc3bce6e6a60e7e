package com.selvitec.blade.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/**
 * A dropped blade: it neither despawns nor burns, so a named blade is never lost on the ground.
 */
public class SelvitecItemEntity extends ItemEntity {

    public SelvitecItemEntity(EntityType<? extends SelvitecItemEntity> type, Level level) {
        super(type, level);
        setUnlimitedLifetime();
    }

    @Override
    public boolean fireImmune() {
        return true;
    }
}

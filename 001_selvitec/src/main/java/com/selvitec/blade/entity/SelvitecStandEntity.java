package com.selvitec.blade.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * A placed blade stand: the preview frame's display, pose cycling and stand-item drop, under the
 * stand's own entity type.
 */
public class SelvitecStandEntity extends PlacePreviewEntity {

    public SelvitecStandEntity(EntityType<? extends SelvitecStandEntity> type, Level level) {
        super(type, level);
    }

    private SelvitecStandEntity(EntityType<? extends SelvitecStandEntity> type, Level level, BlockPos pos, Direction dir) {
        super(type, level, pos, dir);
    }

    /** A stand facing {@code dir} at {@code placePos}, dropping {@code type} when broken. */
    public static SelvitecStandEntity createInstanceFromPos(Level level, BlockPos placePos, Direction dir, Item type) {
        SelvitecStandEntity e = new SelvitecStandEntity(StandEntities.SELVITEC_STAND, level, placePos, dir);
        e.setStandType(type);
        return e;
    }
}

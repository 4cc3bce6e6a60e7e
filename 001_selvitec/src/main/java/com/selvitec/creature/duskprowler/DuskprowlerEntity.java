package com.selvitec.creature.duskprowler;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A duskprowler of a pack, called up by a howler.
 */
public class DuskprowlerEntity extends AbstractDuskprowler {

    public DuskprowlerEntity(EntityType<? extends DuskprowlerEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean isHowler() {
        return false;
    }
}

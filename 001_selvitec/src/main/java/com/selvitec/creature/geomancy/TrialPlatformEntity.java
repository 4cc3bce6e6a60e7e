package com.selvitec.creature.geomancy;

import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A boulder the Stoneshaper sets around his pillar for a trial: something to climb on. One of
 * them lies on the main path up.
 */
public class TrialPlatformEntity extends BoulderEntity {
    private boolean mainPath;
    private StoneshaperEntity boss;

    public TrialPlatformEntity(EntityType<? extends TrialPlatformEntity> type, Level level) {
        super(type, level);
    }

    /** Joins the boss's platforms, which it keeps while they stand. */
    public TrialPlatformEntity(EntityType<? extends TrialPlatformEntity> type, Level level, StoneshaperEntity boss,
                               BlockState block, BlockPos origin, Tier tier) {
        super(type, level, boss, block, origin, tier);
        this.boss = boss;
        boss.getPlatforms().add(this);
    }

    public void setMainPath() {
        mainPath = true;
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
        if (boss != null) boss.getPlatforms().remove(this);
    }
}

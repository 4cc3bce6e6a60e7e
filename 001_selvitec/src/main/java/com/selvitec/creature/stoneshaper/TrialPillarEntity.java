package com.selvitec.creature.stoneshaper;

import com.selvitec.creature.geomancy.RisingPillarEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A rising pillar raised by the Stoneshaper during its trial. It carries the boss up with it,
 * stops when the boss's head meets solid ground or at a height of 60, and collapses once the
 * boss is neither fighting nor testing.
 */
public class TrialPillarEntity extends RisingPillarEntity {
    public TrialPillarEntity(EntityType<? extends RisingPillarEntity> type, Level level) {
        super(type, level);
    }

    public TrialPillarEntity(EntityType<? extends RisingPillarEntity> type, Level level,
                             LivingEntity caster, BlockState blockState) {
        super(type, level, caster, blockState);
    }

    @Override
    public void tick() {
        LivingEntity caster = getCaster();
        if (caster instanceof StoneshaperEntity boss) {
            // Re-link the boss to this pillar if it has lost the reference.
            if (boss.getPillar() == null) {
                // Re-links the boss to this pillar when the boss has lost the reference.
                boss.setPillar(this);
            }
            // Stop rising once the block above the caster's head is solid.
            if (isRising() && level().getBlockState(caster.blockPosition().above((int) (caster.getBbHeight() + 1))).isSolid()) {
                stopRising();
            }
            // Collapse once the boss is neither fighting nor testing.
            if (!level().isClientSide() && !boss.isFighting() && !boss.isTesting()) {
                startFalling();
            }
        }
        super.tick();
        // Cap the rise at a height of 60.
        if (getHeight() >= StoneshaperEntity.TEST_HEIGHT && isRising()) {
            stopRising();
        }
    }

    @Override
    public void stopRising() {
        super.stopRising();
        if (getCaster() instanceof StoneshaperEntity boss) {
            // Runs for both stop causes, so the boss always ends up on top of the pillar.
            boss.setPos(position().add(0, getHeight(), 0)); // place the boss on top of the pillar
        }
    }
}

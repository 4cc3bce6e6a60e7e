package com.selvitec.creature.stoneshaper;

import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Small pillar raised by the gauntlet; it keeps rising only while the casting
 * player crouches.
 */
public class GauntletPillarEntity extends RisingPillarEntity {

    /** Ticks after which the pillar stops rising regardless of the caster. */
    public static final int MAX_CLIMB = 240 / 2;

    public GauntletPillarEntity(EntityType<? extends RisingPillarEntity> type, Level level) {
        super(type, level);
    }

    public GauntletPillarEntity(EntityType<? extends RisingPillarEntity> type, Level level,
                                LivingEntity caster, BlockState blockState) {
        super(type, level, caster, blockState);
        setTier(EarthEffectEntity.Tier.SMALL);
    }

    /**
     * The check runs before super.tick, so rising stops on the same tick the limit passes or the
     * crouch ends. Only a Player caster must keep crouching; any other caster's pillar rises until
     * its age exceeds 120 ticks.
     */
    @Override
    public void tick() {
        // Stop rising once the climb limit is reached or the caster stops crouching.
        if (isRising()
                && (tickCount > MAX_CLIMB
                || getCaster() instanceof Player player && !player.isCrouching())) {
            stopRising();
        }
        super.tick();
    }
}

/*
 * A boulder projectile subtype that adds no behaviour of its own: both constructors pass their
 * arguments unchanged to BoulderProjectileEntity.
 */
package com.selvitec.creature.stoneshaper;

import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class RockSlingEntity extends BoulderProjectileEntity {
    /**
     * Type-and-level form, with no owner, block or origin set here.
     */
    public RockSlingEntity(EntityType<? extends BoulderProjectileEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Full form with the thrower, the block it is made of, the position it rose from and its size
     * tier.
     */
    public RockSlingEntity(EntityType<? extends BoulderProjectileEntity> type, Level level,
                           LivingEntity owner, BlockState block, BlockPos origin,
                           EarthEffectEntity.Tier tier) {
        super(type, level, owner, block, origin, tier);
    }
}

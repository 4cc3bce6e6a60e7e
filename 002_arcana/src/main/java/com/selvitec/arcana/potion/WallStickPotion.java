/*
 * Makes entities with the wall-stick buff cling to walls. On each living tick, a buffed entity
 * that is off the ground and has a non-air block beside its feet or head block loses all
 * horizontal motion and keeps 3% of its vertical motion.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WallStickPotion extends CooldownPotion
{

    protected WallStickPotion()
    {
        super();
    }

    public static void wallStickLivingTick(LivingEntity living)
    {
        if(EffectUtil.hasBuff(living, ModEffects.WALL_STICK.getDelegate()))
        {
            boolean onWallOrGround = onWallOrGround(living);
            if (onWallOrGround && !living.onGround())
            {
                // For example, falling at −0.5 per tick becomes −0.015, so the entity slides down
                // slowly.
                living.setDeltaMovement(0, living.getDeltaMovement().y *0.03, 0);
            }
        }

        
    }

    public static boolean onWallOrGround(LivingEntity living)
    {
        BlockPos pos = living.blockPosition();
        boolean bottom = adjacentWall(pos, living.level());
        boolean top = adjacentWall(pos.above(), living.level());
        // Including onGround makes grounded entities count as well, but the caller's own onGround
        // check excludes them.
        return bottom || top || living.onGround();
    }

    /**
     * Only the four horizontal neighbours are checked, so blocks above, below or diagonal are
     * ignored. Any block that is not air counts as a wall.
     */
    public static boolean adjacentWall(BlockPos pos, Level level)
    {
        boolean north = !level.getBlockState(pos.north()).isAir();
        boolean east = !level.getBlockState(pos.east()).isAir();
        boolean west = !level.getBlockState(pos.west()).isAir();
        boolean south = !level.getBlockState(pos.south()).isAir();


        return north || east || west || south;
        
        
    }

    
}

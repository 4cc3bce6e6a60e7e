// Stand-in for Minecraft's BaseFireBlock: fire, which burns what stands in it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class BaseFireBlock extends Block {
    public BaseFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** What stands in fire catches it, burning for 8 seconds, and is hurt, 1 a touch. */
    @Override
    protected void entityInside(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.Level level,
                                net.minecraft.core.BlockPos pos, net.minecraft.world.entity.Entity entity) {
        if (!entity.fireImmune()) entity.igniteForSeconds(8.0F);
        entity.hurt(level.damageSources().inFire(), 1.0F);
    }
}

// Stand-in for Minecraft's LiquidBlock: a block that holds a fluid source; fluids do not flow here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    /** 0 for a source, 1-7 flowing, 8 and up falling. */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty LEVEL =
            net.minecraft.world.level.block.state.properties.BlockStateProperties.LEVEL;

    private final Fluid fluid;

    @Override
    protected void createBlockStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    public LiquidBlock(Fluid fluid, Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    /** Lava sets what is in it alight for 15 seconds and burns it, 4 a touch. */
    @Override
    protected void entityInside(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos,
                                net.minecraft.world.entity.Entity entity) {
        if (fluid == net.minecraft.world.level.material.Fluids.LAVA && !entity.fireImmune()) {
            entity.igniteForSeconds(15.0F);
            entity.hurt(level.damageSources().lava(), 4.0F);
        }
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluid == null ? super.getFluidState(state) : fluid.defaultFluidState();
    }
}

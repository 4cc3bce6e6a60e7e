// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form; it does not spread here.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    protected FlowingFluid() {
        super();
    }

    @Override
    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.add(FALLING);
    }

    public abstract Fluid getFlowing();

    public abstract Fluid getSource();

    /** The fluid's source state. */
    public FluidState getSource(boolean falling) {
        FluidState state = getSource().defaultFluidState();
        // A state without FALLING is returned unchanged here; the game's setValue throws for a
        // missing property.
        return state.hasProperty(FALLING) ? state.setValue(FALLING, falling) : state;
    }

    /** A flowing state of the given height (1-8). */
    public FluidState getFlowing(int level, boolean falling) {
        FluidState state = getFlowing().defaultFluidState();
        // Missing LEVEL or FALLING is skipped here, where the game's setValue would throw.
        if (state.hasProperty(LEVEL)) {
            state = state.setValue(LEVEL, level);
        }
        return state.hasProperty(FALLING) ? state.setValue(FALLING, falling) : state;
    }

    protected abstract boolean canConvertToSource(ServerLevel level);

    protected abstract void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state);

    protected abstract int getSlopeFindDistance(LevelReader level);

    protected abstract int getDropOff(LevelReader level);

    protected abstract boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction);

    protected abstract BlockState createLegacyBlock(FluidState state);

    @Override
    public abstract boolean isSource(FluidState state);

    @Override
    public abstract int getAmount(FluidState state);

    /** The LiquidBlock level of a state: 0 for a source, 8 minus the height when flowing, plus 8 when falling. */
    protected static int getLegacyLevel(FluidState state) {
        if (state.isSource()) {
            return 0;
        }
        // A state without FALLING counts as not falling here; the game reads FALLING directly.
        boolean falling = state.hasProperty(FALLING) && state.getValue(FALLING);
        return 8 - Math.min(state.getAmount(), 8) + (falling ? 8 : 0);
    }
}

// Stand-in for Minecraft's ExplosionDamageCalculator: how much a block resists a blast, and whether it breaks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import java.util.Optional;

public class ExplosionDamageCalculator {
    /** Air without fluid does not resist; otherwise the larger of block and fluid resistance. */
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, FluidState fluid) {
        return state.isAir() && fluid.isEmpty() ? Optional.empty()
                : Optional.of(Math.max(state.getBlock().getExplosionResistance(), fluid.getExplosionResistance()));
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }
}

// Stand-in for Minecraft's FallingBlock: a block (sand, gravel) that falls when nothing holds it up; the stand-in does not drop it.
package net.minecraft.world.level.block;

public abstract class FallingBlock extends Block {
    protected FallingBlock(Properties properties) {
        super(properties);
    }

    /** Whether a falling block may fall into the state: air, fluids and replaceable blocks. */
    public static boolean isFree(net.minecraft.world.level.block.state.BlockState state) {
        return state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty();
    }

    /** Sets up the entity of a block that starts to fall. */
    protected void falling(net.minecraft.world.entity.item.FallingBlockEntity entity) {
    }

    /** Ticks between placing and the first fall check. */
    protected int getDelayAfterPlace() {
        return 2;
    }
}

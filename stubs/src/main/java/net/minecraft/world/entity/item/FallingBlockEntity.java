// Stand-in for Minecraft's FallingBlockEntity: a block falling as an entity, placed again where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.AIR.defaultBlockState();
    public int time;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    /** Takes the block out of the world at the position and lets it fall. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity e = new FallingBlockEntity(EntityTypes.FALLING_BLOCK, level);
        e.blockState = state;
        e.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Leaves air even where the block held water, unlike Minecraft, which leaves the fluid
        // behind.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        level.addFreshEntity(e);
        return e;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Override
    public void tick() {
        super.tick();
        time++;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        BlockPos below = BlockPos.containing(getX(), getY() + getDeltaMovement().y, getZ());
        if (!level().isClientSide() && !level().getBlockState(below).isAir()) {
            BlockPos at = blockPosition();
            // A block that cannot be placed here is lost, unlike Minecraft, which may drop it as
            // an item.
            if (level().getBlockState(at).canBeReplaced()) {
                level().setBlockAndUpdate(at, blockState);
            }
            discard();
            return;
        }
        setPos(position().add(getDeltaMovement()));
        if (time > 600) {
            discard();
        }
    }
}

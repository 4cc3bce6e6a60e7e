// Stand-in for Minecraft's BlockItem: an item that places its block against the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** Places the block in the clicked block if it can be replaced, else beside the clicked face. */
    @Override
    public InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.getBlockState(pos).canBeReplaced()) {
            pos = pos.relative(context.getClickedFace());
        }
        if (!level.getBlockState(pos).canBeReplaced()) {
            return InteractionResult.FAIL;
        }
        var place = new net.minecraft.world.item.context.BlockPlaceContext(level, context.getPlayer(), context.getHand(),
                context.getItemInHand(), new net.minecraft.world.phys.BlockHitResult(context.getClickLocation(),
                        context.getClickedFace(), pos, false));
        // The block decides its state from the click, or refuses (a door with no room above it).
        BlockState state = block.getStateForPlacement(place);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            level.setBlockAndUpdate(pos, state);
            // A block entity takes the components the item carries, then the block finishes placing.
            var be = level.getBlockEntity(pos);
            if (be != null) be.applyComponentsFromItemStack(context.getItemInHand());
            block.setPlacedBy(level, pos, state, context.getPlayer(), context.getItemInHand());
            Player player = context.getPlayer();
            if (player == null || !player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.SUCCESS;
    }
}

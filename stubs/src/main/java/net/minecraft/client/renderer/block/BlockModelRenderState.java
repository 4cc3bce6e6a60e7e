// Stand-in for Minecraft's BlockModelRenderState: the block model chosen for a frame, submitted as a block.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds one block state and submits it as a block unless it is null or air.
 */
public class BlockModelRenderState {
    private BlockState blockState;

    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public BlockState blockState() {
        return blockState;
    }

    public boolean isEmpty() {
        return blockState == null || blockState.isAir();
    }

    public void clear() {
        blockState = null;
    }

    public void submit(PoseStack poseStack, OrderedSubmitNodeCollector collector, int packedLight, int packedOverlay, int outlineColor) {
        if (!isEmpty()) collector.submitBlock(poseStack, blockState, packedLight, packedOverlay, outlineColor);
    }
}

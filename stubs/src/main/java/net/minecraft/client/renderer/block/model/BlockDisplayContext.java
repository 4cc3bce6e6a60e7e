// Stand-in for Minecraft's BlockDisplayContext: in what situation a block model is shown (picks model variants).
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
    private BlockDisplayContext() {
    }

    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}

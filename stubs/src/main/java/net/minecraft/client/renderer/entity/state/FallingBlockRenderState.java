// Stand-in for Minecraft's FallingBlockRenderState: a falling block's render state (the moving block it draws).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.block.MovingBlockRenderState;

public class FallingBlockRenderState extends EntityRenderState {
    public MovingBlockRenderState movingBlockRenderState = new MovingBlockRenderState();
}

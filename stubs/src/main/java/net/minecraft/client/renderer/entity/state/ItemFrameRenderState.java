// Stand-in for Minecraft's ItemFrameRenderState: a frame's facing, its shown item and the item's turn.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public class ItemFrameRenderState extends EntityRenderState {
    public Direction direction = Direction.NORTH;
    public final ItemStackRenderState item = new ItemStackRenderState();
    public int rotation;
    public boolean isGlowFrame;
}

// Stand-in for Minecraft's CampfireRenderState: a campfire's facing and the items cooking on it, for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

import java.util.ArrayList;
import java.util.List;

public class CampfireRenderState extends BlockEntityRenderState {
    public List<ItemStackRenderState> items = new ArrayList<>();
    public Direction facing = Direction.NORTH;
}

// Stand-in for Minecraft's ItemEntityRenderState: a dropped item's render state: its item model and bob.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class ItemEntityRenderState extends EntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();
    public float bobOffset;
    public int count;
}

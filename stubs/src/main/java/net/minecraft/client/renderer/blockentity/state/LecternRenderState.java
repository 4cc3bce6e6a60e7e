// Stand-in for Minecraft's LecternRenderState: whether a lectern holds a book and which way it turns, for one frame.
package net.minecraft.client.renderer.blockentity.state;

public class LecternRenderState extends BlockEntityRenderState {
    public boolean hasBook;
    public float yRot;
}

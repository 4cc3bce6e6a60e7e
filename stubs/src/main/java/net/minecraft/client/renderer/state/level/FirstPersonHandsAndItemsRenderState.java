// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState: the view angles and hand bob of a first-person frame.
package net.minecraft.client.renderer.state.level;

public class FirstPersonHandsAndItemsRenderState {
    public float viewXRot;
    public float viewYRot;
    public float xBob;
    public float yBob;
}

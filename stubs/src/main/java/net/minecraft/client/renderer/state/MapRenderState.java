// Stand-in for Minecraft's MapRenderState: a map's picture as the renderer draws it.
package net.minecraft.client.renderer.state;

public class MapRenderState {
    public byte[] colors = new byte[0];
}

// Stand-in for Minecraft's CloudRenderer: builds and draws the cloud layer; the stand-in has no clouds to draw.
package net.minecraft.client.renderer;

public class CloudRenderer {
    /** Where the camera is against the cloud layer. */
    public enum RelativeCameraPos {
    }
}

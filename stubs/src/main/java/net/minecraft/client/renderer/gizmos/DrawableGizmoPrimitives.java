// Stand-in for Minecraft's DrawableGizmoPrimitives: debug lines, points and text the game draws over a frame.
package net.minecraft.client.renderer.gizmos;

public class DrawableGizmoPrimitives {
    /** One batch of debug primitives. */
    public static class Group {
    }
}

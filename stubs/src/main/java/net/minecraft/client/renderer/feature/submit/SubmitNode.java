// Stand-in for Minecraft's SubmitNode: one piece of work submitted for drawing.
package net.minecraft.client.renderer.feature.submit;

public interface SubmitNode {
}

// Stand-in for Minecraft's PlayerRenderState: what is drawn of a player, taken from it before a frame.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {
}

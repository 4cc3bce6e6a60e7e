// Stand-in for Minecraft's PlayerRenderState: what is drawn of a player, taken from it before a frame.
package net.minecraft.client.renderer.state.level;

public class PlayerRenderState {

    /** The block sprite drawn over the view when the camera is inside a block; null for none. */
    public net.minecraft.client.renderer.texture.TextureAtlasSprite blockOverlay;
    /** The texture drawn over the view under water; null for none. */
    public net.minecraft.resources.Identifier waterOverlay;
    /** Whether the burning overlay is drawn. */
    public boolean isOnFire;
}

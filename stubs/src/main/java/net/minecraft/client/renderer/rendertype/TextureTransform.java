// Stand-in for Minecraft's TextureTransform: a texture matrix a render type applies (none, glint scrolling...).
package net.minecraft.client.renderer.rendertype;

public enum TextureTransform {
    DEFAULT_TEXTURING, GLINT_TEXTURING, ENTITY_GLINT_TEXTURING
}

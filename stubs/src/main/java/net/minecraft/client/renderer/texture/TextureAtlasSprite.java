// Stand-in for Minecraft's TextureAtlasSprite: a named region of a texture atlas, with its UV bounds.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite implements UvMapping {
    private final Identifier name;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    public TextureAtlasSprite(Identifier name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public Identifier name() {
        return name;
    }

    /** The atlas the sprite was stitched into; the stand-in stitches none, so it is the sprite's own texture. */
    public Identifier atlasLocation() {
        return name;
    }

    /** The sprite's image size; with no image loaded, a 16 by 16 sprite. */
    public SpriteContents contents() {
        return new SpriteContents(name, 16, 16);
    }

    /** The pixels of a sprite: its name and size. */
    public record SpriteContents(Identifier name, int width, int height) {
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    /** The U at a fraction (0..1) of the sprite's width. */
    public float getU(float fraction) {
        return u0 + (u1 - u0) * fraction;
    }

    public float getV(float fraction) {
        return v0 + (v1 - v0) * fraction;
    }

    /** Which of its pixels are clear; with no image loaded, none are. */
    public Transparency transparency() {
        return Transparency.NONE;
    }
}

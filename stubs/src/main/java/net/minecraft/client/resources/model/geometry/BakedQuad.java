// Stand-in for Minecraft's BakedQuad: one four-cornered face of a baked model with its UVs, face and material.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.Direction;
import org.joml.Vector3fc;

public record BakedQuad(Vector3fc position0, Vector3fc position1, Vector3fc position2, Vector3fc position3,
                        long packedUV0, long packedUV1, long packedUV2, long packedUV3,
                        Direction direction, MaterialInfo materialInfo) {
    public Vector3fc position(int corner) {
        return switch (corner) {
            case 0 -> position0;
            case 1 -> position1;
            case 2 -> position2;
            case 3 -> position3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    public long packedUV(int corner) {
        return switch (corner) {
            case 0 -> packedUV0;
            case 1 -> packedUV1;
            case 2 -> packedUV2;
            case 3 -> packedUV3;
            default -> throw new IndexOutOfBoundsException(corner);
        };
    }

    /** How the quad is drawn: its render type, tint slot (-1 for none) and sprite. */
    public record MaterialInfo(RenderType itemRenderType, int tintIndex, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {
        public boolean isTinted() {
            return tintIndex != -1;
        }
    }
}

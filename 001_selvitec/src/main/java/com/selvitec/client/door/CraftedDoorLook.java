package com.selvitec.client.door;

import com.selvitec.door.CraftedDoorSpec;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The crafted door's geometry, drawn straight from the block textures named in its
 * {@link CraftedDoorSpec}, with each block's tint applied as a vertex colour. Each half is a
 * frame (two stiles and a rail) and a panel.
 */
public final class CraftedDoorLook {

    /**
     * Face bits for Part.faces; box() draws only the faces whose bit is set.
     */
    private static final int DOWN = 1 << 0;
    private static final int UP = 1 << 1;
    private static final int NORTH = 1 << 2;
    private static final int SOUTH = 1 << 3;
    private static final int WEST = 1 << 4;
    private static final int EAST = 1 << 5;
    private static final int ALL = DOWN | UP | NORTH | SOUTH | WEST | EAST;

    /** Width of the frame's stiles and rails, in blocks. */
    private static final float W = 2 / 16.0f;

    /** The frame's back face. */
    private static final float FRAME_Z = 0.81343746f;

    /**
     * Eight boxes, four per half, built once; submitPart picks them out by top and panel.
     */
    private final static List<Part> PARTS = parts();

    /** One box of the door, in block units; the top half spans y 1 to 2. */
    record Part(boolean top, boolean panel, float x0, float y0, float z0, float x1, float y1, float z1, int faces) {}

    private static List<Part> parts() {
        List<Part> parts = new ArrayList<>();
        for (boolean top : new boolean[] { false, true }) {
            float wy = top ? 1.0f : 0.0f;

            // The frame: both stiles, then the rail at the door's foot or head.
            parts.add(new Part(top, false, 0, wy, FRAME_Z, W, wy + 1, 1, ALL));
            // The right stile, mirroring the left one at x 1 - W to 1.
            parts.add(new Part(top, false, 1 - W, wy, FRAME_Z, 1, wy + 1, 1, ALL));
            float rail = top ? 2 - W : 0;
            // The rail runs between the stiles, so it has no west or east faces. The top half's
            // rail sits at y 2 - W to 2, the bottom half's at 0 to W.
            parts.add(new Part(top, false, W, rail, FRAME_Z, 1 - W, rail + W, 1, DOWN | UP | NORTH | SOUTH));

            // The panel, between the stiles and inset from the frame's faces.
            float panelFrom = top ? 1 : W;
            // Each panel stops at its rail: the bottom one spans y W to 1 and the top one 1 to 2 -
            // W, so the two meet at y 1. Their depth, 0.85 to 0.9625, lies inside the frame's
            // FRAME_Z to 1.
            float panelTo = top ? 2 - W : 1;
            parts.add(new Part(top, true, W, panelFrom, 0.85f, 1 - W, panelTo, 0.9625f, UP | NORTH | SOUTH));
        }
        return parts;
    }

    private CraftedDoorLook() {}

    // -------------------------------------------------------------------- appearance

    /** The frame's sprite and tint, and those of the top and bottom panels. */
    public record Skin(
            TextureAtlasSprite frame,
            int frameTint,
            TextureAtlasSprite top,
            int topTint,
            TextureAtlasSprite bottom,
            int bottomTint) {}

    /** The textures and tints backing the spec; {@code level} may be null outside the world. */
    public static Skin skin(CraftedDoorSpec spec, BlockAndTintGetter level, BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        return new Skin(
                sprite(minecraft, spec.frame()),
                tint(minecraft, spec.frame(), level, pos),
                sprite(minecraft, spec.top()),
                tint(minecraft, spec.top(), level, pos),
                sprite(minecraft, spec.bottom()),
                tint(minecraft, spec.bottom(), level, pos));
    }

    private static TextureAtlasSprite sprite(Minecraft minecraft, BlockState state) {
        // The block's particle sprite serves as the face texture.
        return minecraft.getModelManager().getBlockStateModelSet().getParticleMaterial(state).sprite();
    }

    /**
     * The block's tint colour as an opaque ARGB multiplier, or -1 for none. Grass blocks are left
     * untinted; without a level the block's default colour is used.
     */
    private static int tint(Minecraft minecraft, BlockState state, BlockAndTintGetter level, BlockPos pos) {
        // Grass returns -1 before its tint source is consulted.
        if (state.is(Blocks.GRASS_BLOCK)) {
            return -1;
        }
        BlockTintSource source = minecraft.getBlockColors().getTintSource(state, 0);
        if (source == null) {
            return -1;
        }
        // OR-ing 0xFF000000 makes the tint opaque. With a null level, pos is never read.
        return level == null ? 0xFF000000 | source.color(state) : 0xFF000000 | source.colorInWorld(state, level, pos);
    }

    // -------------------------------------------------------------------- drawing

    /** Submits one half: its frame, then its panel. */
    public static void submitHalf(
            boolean top, Skin skin, float opacity, int light, PoseStack pose, SubmitNodeCollector collector) {
        submitPart(top, false, skin.frame(), skin.frameTint(), opacity, light, pose, collector);
        submitPart(
                top,
                true,
                top ? skin.top() : skin.bottom(),
                top ? skin.topTint() : skin.bottomTint(),
                opacity,
                light,
                pose,
                collector);
    }

    private static void submitPart(
            boolean top,
            boolean panel,
            TextureAtlasSprite sprite,
            int tint,
            float opacity,
            int light,
            PoseStack pose,
            SubmitNodeCollector collector) {
        // Any opacity below 1, or a translucent sprite, needs the translucent type; everything
        // else draws as cutout.
        boolean translucent = opacity < 1.0f
                || ChunkSectionLayer.byTransparency(sprite.transparency()).translucent();
        RenderType type = translucent
                ? RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS)
                : RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS);

        // -1 means untinted, which draws as plain white.
        int alpha = Math.round(Math.max(0, Math.min(1, opacity)) * 255);
        // Opacity is clamped to 0..1 before scaling, so 0.5 gives alpha 128 and 2 gives 255. Only
        // the tint's RGB is kept; its own alpha is replaced.
        int colour = (alpha << 24) | (tint == -1 ? 0x00FFFFFF : (tint & 0x00FFFFFF));

        // Runs when the collector draws, using the sprite and colour captured here.
        collector.submitCustomGeometry(pose, type, (last, vc) -> {
            for (Part part : PARTS) {
                // Selects either the three frame boxes or the single panel box of this half.
                if (part.top() == top && part.panel() == panel) {
                    box(vc, last, part, sprite, colour, light);
                }
            }
        });
    }

    private static void box(VertexConsumer vc, PoseStack.Pose pose, Part p, TextureAtlasSprite s, int colour, int light) {
        // Heights are taken relative to the half's floor, so y 1.5 in the top half samples like
        // 0.5 in the bottom half.
        float wy = p.top() ? 1.0f : 0.0f;
        float x0 = p.x0(), x1 = p.x1();
        float y0 = p.y0(), y1 = p.y1();
        float z0 = p.z0(), z1 = p.z1();
        // Heights within the half, so both halves sample the texture the same way.
        float h0 = y0 - wy, h1 = y1 - wy;

        // V is 1 - h, so the foot of each half samples the texture's bottom edge and its head the
        // top edge.
        if ((p.faces() & SOUTH) != 0) {
            // +Z face.
            quad(vc, pose, colour, light, 0, 0, 1, s,
                    x0, y0, z1, x0, 1 - h0,
                    x1, y0, z1, x1, 1 - h0,
                    x1, y1, z1, x1, 1 - h1,
                    x0, y1, z1, x0, 1 - h1);
        }
        // U is mirrored as 1 - x so the texture reads left to right when seen from -Z.
        if ((p.faces() & NORTH) != 0) {
            // -Z face.
            quad(vc, pose, colour, light, 0, 0, -1, s,
                    x1, y0, z0, 1 - x1, 1 - h0,
                    x0, y0, z0, 1 - x0, 1 - h0,
                    x0, y1, z0, 1 - x0, 1 - h1,
                    x1, y1, z0, 1 - x1, 1 - h1);
        }
        // East and west use Z for U, mirrored on the east, so both read left to right from
        // outside.
        if ((p.faces() & EAST) != 0) {
            // +X face.
            quad(vc, pose, colour, light, 1, 0, 0, s,
                    x1, y0, z1, 1 - z1, 1 - h0,
                    x1, y0, z0, 1 - z0, 1 - h0,
                    x1, y1, z0, 1 - z0, 1 - h1,
                    x1, y1, z1, 1 - z1, 1 - h1);
        }
        if ((p.faces() & WEST) != 0) {
            // -X face.
            quad(vc, pose, colour, light, -1, 0, 0, s,
                    x0, y0, z0, z0, 1 - h0,
                    x0, y0, z1, z1, 1 - h0,
                    x0, y1, z1, z1, 1 - h1,
                    x0, y1, z0, z0, 1 - h1);
        }
        if ((p.faces() & UP) != 0) {
            // +Y face, U follows X and V follows Z.
            quad(vc, pose, colour, light, 0, 1, 0, s,
                    x0, y1, z1, x0, z1,
                    x1, y1, z1, x1, z1,
                    x1, y1, z0, x1, z0,
                    x0, y1, z0, x0, z0);
        }
        if ((p.faces() & DOWN) != 0) {
            // -Y face, U follows X and V runs against Z.
            quad(vc, pose, colour, light, 0, -1, 0, s,
                    x0, y0, z0, x0, 1 - z0,
                    x1, y0, z0, x1, 1 - z0,
                    x1, y0, z1, x1, 1 - z1,
                    x0, y0, z1, x0, 1 - z1);
        }
    }

    /**
     * Emits corners a, b, c, d in that order. U and V are fractions 0..1 of the sprite, which getU
     * and getV map into the atlas.
     */
    private static void quad(
            VertexConsumer vc,
            PoseStack.Pose pose,
            int colour,
            int light,
            float nx,
            float ny,
            float nz,
            TextureAtlasSprite s,
            float ax,
            float ay,
            float az,
            float au,
            float av,
            float bx,
            float by,
            float bz,
            float bu,
            float bv,
            float cx,
            float cy,
            float cz,
            float cu,
            float cv,
            float dx,
            float dy,
            float dz,
            float du,
            float dv) {
        vertex(vc, pose, colour, light, nx, ny, nz, ax, ay, az, s.getU(au), s.getV(av));
        vertex(vc, pose, colour, light, nx, ny, nz, bx, by, bz, s.getU(bu), s.getV(bv));
        vertex(vc, pose, colour, light, nx, ny, nz, cx, cy, cz, s.getU(cu), s.getV(cv));
        vertex(vc, pose, colour, light, nx, ny, nz, dx, dy, dz, s.getU(du), s.getV(dv));
    }

    /**
     * The normal goes through the pose so that it turns with the geometry.
     */
    private static void vertex(
            VertexConsumer vc,
            PoseStack.Pose pose,
            int colour,
            int light,
            float nx,
            float ny,
            float nz,
            float x,
            float y,
            float z,
            float u,
            float v) {
        vc.addVertex(pose, x, y, z)
                .setColor(colour)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}

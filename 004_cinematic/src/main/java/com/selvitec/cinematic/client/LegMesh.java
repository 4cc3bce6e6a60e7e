package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumSet;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The player's own leg geometry for a bent pose: each leg is split into a thigh
 * and a shin cube taken from the skin texture, and each cube is stretched and
 * turned to span its two joints.
 */
public final class LegMesh {

    private final ModelPart.Cube thigh;
    private final ModelPart.Cube shin;

    private static final float HALF = 6.0F;

    /**
     * Skin texture origins in the 64x64 layout. The outer-layer legs grow by 0.25 on every side.
     */
    private static final LegMesh RIGHT = new LegMesh(0, 16, 0);
    private static final LegMesh RIGHT_PANTS = new LegMesh(0, 32, 0.25f);
    private static final LegMesh LEFT = new LegMesh(16, 48, 0);
    private static final LegMesh LEFT_PANTS = new LegMesh(0, 48, 0.25f);

    private LegMesh(int u, int v, float grow) {
        // The thigh keeps its top face; the shin only has the four sides.
        EnumSet<Direction> sides = EnumSet.of(
                Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST);
        EnumSet<Direction> thighFaces = EnumSet.copyOf(sides);
        thighFaces.add(Direction.UP);
        // The cube sits centred on x and z at the joint and extends 6 pixels along +y, which the
        // rotation turns onto the segment.
        thigh = new ModelPart.Cube(
                u, v, -2.0f, 0, -2.0f,
                4.0f, HALF, 4.0f,
                grow, grow, grow, false, 64, 64, thighFaces);
        // The shin reads the lower 6 pixels of the 12-pixel leg strip.
        shin = new ModelPart.Cube(
                u, v + 6, -2.0f, 0, -2.0f,
                4.0f, HALF, 4.0f,
                grow, grow, grow, false, 64, 64, sides);
    }

    /**
     * Draws both segments: the thigh runs hip-to-knee, the shin knee-to-foot, each
     * oriented to span its endpoints with {@code outward} steering the flat face
     * away from the torso.
     */
    static void draw(PoseStack pose, MultiBufferSource buffer, Vec3 camera,
            LocalPlayer player, boolean right, Vec3 hip, Vec3 knee, Vec3 foot,
            Vec3 outward, int light) {
        Identifier texture = player.getSkin().body().texturePath();
        LegMesh leg = right ? RIGHT : LEFT;
        LegMesh pants = right ? RIGHT_PANTS : LEFT_PANTS;
        boolean pantsShown = player.isModelPartShown(
                right ? PlayerModelPart.RIGHT_PANTS_LEG : PlayerModelPart.LEFT_PANTS_LEG);
        segment(pose, buffer.getBuffer(RenderTypes.entitySolid(texture)),
                camera, leg.thigh, hip, knee, outward, light);
        segment(pose, buffer.getBuffer(RenderTypes.entitySolid(texture)),
                camera, leg.shin, knee, foot, outward, light);
        // The outer layer follows the same bend with its slightly inflated cubes.
        if (pantsShown) {
            // The outer layer is drawn translucent so the skin's transparent pixels show the leg
            // beneath.
            segment(pose, buffer.getBuffer(RenderTypes.entityTranslucent(texture)),
                    camera, pants.thigh, hip, knee, outward, light);
            segment(pose, buffer.getBuffer(RenderTypes.entityTranslucent(texture)),
                    camera, pants.shin, knee, foot, outward, light);
        }
    }

    private static void segment(PoseStack pose, VertexConsumer buffer, Vec3 camera,
            ModelPart.Cube cube, Vec3 from, Vec3 to, Vec3 outward, int light) {
        Vec3 d = to.subtract(from);
        double length = d.length();
        // A segment shorter than 1e-4 is skipped, which also avoids dividing by a near-zero
        // length.
        if (length < 1e-4) {
            return;
        }
        d = d.scale(1 / length);
        // Removes the part of outward lying along the segment, leaving a perpendicular.
        Vec3 x = outward.subtract(d.scale(outward.dot(d)));
        if (x.lengthSqr() < 1e-6) {
            // When outward runs along the segment, up × d supplies the sideways axis instead.
            x = new Vec3(0, 1, 0).cross(d);
        }
        x = x.normalize();
        // x × y gives z, so the basis stays right-handed.
        Vec3 z = x.cross(d);
        // Rotation whose y axis runs along the segment and whose x axis faces outward.
        Quaternionf rotation = new Matrix3f(
                new Vector3f((float) x.x, (float) x.y, (float) x.z),
                new Vector3f((float) d.x, (float) d.y, (float) d.z),
                new Vector3f((float) z.x, (float) z.y, (float) z.z))
                .getNormalizedRotation(new Quaternionf());

        // Stretch the 6-pixel-tall cube so it spans the segment at this scale.
        float scale = 0.55f;
        // At scale 1 the cube is 6/16 block tall. For a 0.4 block segment, stretch = 0.4 * 16 /
        // 0.55 / 6 ≈ 1.94, and 6/16 * 0.55 * 1.94 ≈ 0.4.
        float stretch = (float) (length * 16.0 / scale / HALF);
        pose.pushPose();
        // Vertices are placed relative to the camera.
        pose.translate(from.x - camera.x, from.y - camera.y, from.z - camera.z);
        pose.rotate(rotation);
        pose.scale(scale, scale * stretch, scale);
        // A colour of -1 is opaque white, so the skin is drawn untinted.
        cube.compile(pose.last(), buffer, light, OverlayTexture.NO_OVERLAY, -1);
        pose.popPose();
    }
}

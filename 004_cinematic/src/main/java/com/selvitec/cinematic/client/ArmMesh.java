package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.Direction;

/**
 * An arm built from three cubes: an upper segment that can be stretched, a rigid hand
 * below it, and a cap that supplies the top face.
 */
public final class ArmMesh {
    private final ModelPart.Cube upper;
    private final ModelPart.Cube hand;
    private final ModelPart.Cube cap;

    /** Segment lengths in pixels. */
    public static final float UPPER = 8, HAND = 4;

    /** The wrist height in blocks (6px), about which the upper segment is stretched. */
    private static final float JOINT = 0.375F;

    /**
     * Offsets and boxes are those of the player model's arms on a 64×64 skin. Sleeves use the
     * outer-layer offsets and grow by 0.25px.
     */
    private static final ArmMesh RIGHT_WIDE = new ArmMesh(40, 16, -3, 4, 0);
    private static final ArmMesh RIGHT_WIDE_SLEEVE = new ArmMesh(40, 32, -3, 4, 0.25F);
    private static final ArmMesh LEFT_WIDE = new ArmMesh(32, 48, -1, 4, 0);
    private static final ArmMesh LEFT_WIDE_SLEEVE = new ArmMesh(48, 48, -1, 4, 0.25F);
    private static final ArmMesh RIGHT_SLIM = new ArmMesh(40, 16, -2, 3, 0);
    private static final ArmMesh RIGHT_SLIM_SLEEVE = new ArmMesh(40, 32, -2, 3, 0.25F);
    private static final ArmMesh LEFT_SLIM = new ArmMesh(32, 48, -1, 3, 0);
    private static final ArmMesh LEFT_SLIM_SLEEVE = new ArmMesh(48, 48, -1, 3, 0.25F);

    private ArmMesh(int u, int v, float x0, float width, float grow) {
        Set<Direction> nsew = EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST);
        Set<Direction> long_ = EnumSet.copyOf(nsew);
        long_.add(Direction.DOWN);
        // Spans y −2 to 6px and draws every face but UP. With depth 4, its sides sample rows v+4
        // to v+11, the top eight rows of a 12px arm.
        upper = new ModelPart.Cube(u, v, x0, -2, -2, width, UPPER, 4, grow, grow, grow, false, 64, 64, long_);
        // Starts at the wrist, 6px. From v+8 its sides sample rows v+12 to v+15, the bottom four,
        // so the two segments together show the whole strip. It draws no UP or DOWN face.
        hand = new ModelPart.Cube(u, v + 8, x0, 6, -2, width, 4, 4, grow, grow, grow, false, 64, 64, nsew);
        // Draws only the UP face, which upper omits.
        cap = new ModelPart.Cube(u, v, x0, -2, -2, width, 12, 4, grow, grow, grow, false, 64, 64, EnumSet.of(Direction.UP));
    }

    /** The arm mesh for the given side and model width (slim is 3px wide, wide 4px). */
    public static ArmMesh arm(boolean right, boolean slim) {
        return right ? (slim ? RIGHT_SLIM : RIGHT_WIDE) : (slim ? LEFT_SLIM : LEFT_WIDE);
    }

    public static ArmMesh sleeve(boolean right, boolean slim) {
        return right ? (slim ? RIGHT_SLIM_SLEEVE : RIGHT_WIDE_SLEEVE) : (slim ? LEFT_SLIM_SLEEVE : LEFT_WIDE_SLEEVE);
    }

    /**
     * Draws the hand and cap as they are, and the upper segment scaled along Y by
     * {@code stretch} about the wrist.
     */
    public void render(PoseStack pose, VertexConsumer buffer, int light, int overlay, float stretch) {
        // The hand and the cap are rigid; only the upper segment stretches.
        hand.compile(pose.last(), buffer, light, overlay, -1);
        cap.compile(pose.last(), buffer, light, overlay, -1);

        // Pushing and popping keep the stretch from reaching the caller's pose.
        pose.pushPose();
        pose.translate(0, JOINT, 0);
        // Scaling about JOINT keeps the wrist end fixed. At stretch 1.5 the upper end moves from
        // −2px to 6 − 8 × 1.5 = −6px.
        pose.scale(1, stretch, 1);
        pose.translate(0, -JOINT, 0);
        upper.compile(pose.last(), buffer, light, overlay, -1);
        pose.popPose();
    }
}

package com.selvitec.ultrafast.client.rig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// First-person rig rendering: submits the rig's prop geometry and draws the player's arms on the rig's hand bones.
public final class RigFirstPerson {

    /** Renders one first-person arm in the current pose. */
    public interface Arms {
        void selvitec$arm(PoseStack pose, SubmitNodeCollector nodes, int light, HumanoidArm arm);
    }

    /**
     * Scratch matrices reused on every call, so a returned matrix such as the one from idleInverse
     * holds only until the next call.
     */
    private static final Matrix4f INVERSE = new Matrix4f();
    private static final Matrix4f M = new Matrix4f();
    private static final Matrix3f N = new Matrix3f();
    private static final Matrix4f HAND = new Matrix4f();

    /**
     * The custom-geometry callback only receives the pose and buffer, so the rig pose and light
     * reach draw through these fields, set just before submitting.
     */
    private static RigPose drawing;
    private static int drawLight;

    private RigFirstPerson() {
    }

    /// Advances the rig, applies its camera and view sway, then submits the prop geometry and an arm for every hand bone.
    public static void submit(LocalPlayer player, Arms arms, PoseStack pose, SubmitNodeCollector nodes, int light, float partial, float pitch, float yaw) {
        RigController.frame(player, partial);
        RigPose view = RigController.pose();
        if (view == null) return;
        Rig rig = view.rig;
        pose.pushPose();
        pose.rotate(view.camera);
        // View lag: pitch and yaw are scaled by -0.1, so a pitch of 20 gives a -2 degree tilt.
        pose.rotate(Axis.XP.rotationDegrees(pitch * -0.1f));
        pose.rotate(Axis.YP.rotationDegrees(yaw * -0.1f));
        RigController.sway(pitch, yaw, partial, player);
        //- Flip the rig around Z into view space.
        pose.translate(0.0f, 1.5f, 0.0f);
        pose.rotate(Axis.ZP.rotationDegrees(180.0f));
        pose.translate(0.0f, 1.5f, 0.0f);
        //- Undo the idle bone chain so the idle pose sits at the view origin.
        pose.mulPose(idleInverse(rig));
        pose.translate(0.0f, -1.5f, 0.0f);
        // Must run before submitting, since both draw and the hand loop read view.world.
        view.compose(); //? build this frame's bone world matrices
        drawing = view;
        drawLight = light;
        nodes.submitCustomGeometry(pose, rig.type, RigFirstPerson::draw);
        for (int bone = 0; bone < rig.bones; bone++) {
            if (rig.hand[bone] == 0) continue;
            pose.pushPose();
            pose.mulPose(view.world[bone]);
            pose.rotate(Axis.ZP.rotationDegrees(180.0f));
            // A hand value of 1 is the left arm; any other non-zero value is the right arm.
            float side = rig.hand[bone] == 1 ? 1.0f : -1.0f;
            //? small tilt of the arm about a pivot offset to its side
            pose.translate(side * 5.0f / 16.0f, 0.125f, 0.0f);
            pose.rotate(Axis.ZP.rotation(side * 0.1f));
            pose.translate(-side * 5.0f / 16.0f, -0.125f, 0.0f);
            arms.selvitec$arm(pose, nodes, light, rig.hand[bone] == 1 ? HumanoidArm.LEFT : HumanoidArm.RIGHT);
            pose.popPose();
        }
        pose.popPose();
    }

    private static Matrix4f idleInverse(Rig rig) {
        Matrix4f m = INVERSE.identity();
        // Each bone's rotation is undone before its offset. The root bone, with no parent, also
        // takes back the 1.5 block lift applied in submit.
        for (int i = rig.idlePath.length - 1; i >= 0; i--) { //? undo the idle chain from its end back to the root
            int bone = rig.idlePath[i];
            m.rotateX(-rig.rx[bone]).rotateY(-rig.ry[bone]).rotateZ(-rig.rz[bone]);
            if (rig.parent[bone] >= 0) m.translate(-rig.x[bone] / 16.0f, -rig.y[bone] / 16.0f, -rig.z[bone] / 16.0f);
            else m.translate(-rig.x[bone] / 16.0f, 1.5f - rig.y[bone] / 16.0f, -rig.z[bone] / 16.0f);
        }
        return m;
    }

    //-- the prop: each quad is 23 floats, four vertices of (x, y, z, u, v) followed by the face normal

    private static void draw(PoseStack.Pose last, VertexConsumer buffer) {
        RigPose view = drawing;
        if (view == null) return;
        Rig rig = view.rig;
        for (int bone = 0; bone < rig.bones; bone++) {
            float[] mesh = rig.quads[bone];
            if (mesh.length == 0) continue;
            // M is the frame pose times the bone's world matrix, and N is its normal matrix, so
            // both hold for every quad of this bone.
            last.pose().mul(view.world[bone], M);
            M.normal(N);
            // The mesh length is expected to be a multiple of 23. Vertex v starts at i + v * 5,
            // and the normal sits at i + 20 to i + 22.
            for (int i = 0, n = mesh.length; i < n; i += Rig.QUAD) {
                float nx0 = mesh[i + 20], ny0 = mesh[i + 21], nz0 = mesh[i + 22];
                // Column-major product N * n, with the normal shared by all four vertices of the
                // quad.
                float nx = N.m00 * nx0 + N.m10 * ny0 + N.m20 * nz0;
                float ny = N.m01 * nx0 + N.m11 * ny0 + N.m21 * nz0;
                float nz = N.m02 * nx0 + N.m12 * ny0 + N.m22 * nz0;
                int light = rig.lit[bone] ? 0x00F000F0 : drawLight; //? full-bright for lit bones
                for (int v = 0; v < 4; v++) {
                    int at = i + v * 5;
                    float x = mesh[at] / 16.0f, y = mesh[at + 1] / 16.0f, z = mesh[at + 2] / 16.0f; //? pixel units to blocks, transformed by hand
                    buffer.addVertex(M.m00() * x + M.m10() * y + M.m20() * z + M.m30(),
                            M.m01() * x + M.m11() * y + M.m21() * z + M.m31(),
                            M.m02() * x + M.m12() * y + M.m22() * z + M.m32())
                            .setColor(0xFF, 0xFF, 0xFF, 0xFF)
                            .setUv(mesh[at + 3], mesh[at + 4])
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(nx, ny, nz);
                }
            }
        }
    }
}

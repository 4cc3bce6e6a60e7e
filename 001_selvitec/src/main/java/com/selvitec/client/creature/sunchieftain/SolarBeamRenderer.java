package com.selvitec.client.creature.sunchieftain;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.particle.CreatureRenderTypes;
import com.selvitec.creature.sunchieftain.SolarBeamEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Quaternionfc;

/**
 * The beam is one line between the entity and the point it struck: a
 * camera-facing disc at each end, a disc lying flat on the struck block face,
 * and a crossed pair of ribbons along the line. The ribbons are oriented
 * against the camera so the beam never collapses to an edge-on sliver.
 */
public class SolarBeamRenderer extends EntityRenderer<SolarBeamEntity, SolarBeamRenderer.State> {

    private static final Identifier TEXTURE = SelvitecMaxMod.id("textures/effects/solar_beam.png");

    /** Half-extent of a disc, in blocks. */
    private static final float DISC = 1.3f;
    /** Half-width of a ribbon, in blocks. */
    private static final float HALF_WIDTH = 1f;

    /**
     * Built lazily on the first submit rather than in the constructor.
     */
    private RenderType renderType;

    public SolarBeamRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public static class State extends EntityRenderState implements SubmitNodeCollector.CustomGeometryRenderer {

        /** Endpoint in entity-local space (origin = the entity), Minecraft units. */
        private float lineX, lineY, lineZ;
        /** Camera right and up axes, world space. */
        private float rightX, rightY, rightZ;
        private float upX, upY, upZ;

        /** 0..5, or -1 to draw nothing. */
        private int frame;
        private int light;

        /** World position of the beam's origin. */
        private double originX, originY, originZ;

        /** Unit vector from the beam's origin toward the camera. */
        private float toCamX, toCamY, toCamZ;

        /** Axis (0/1/2) of the struck face's normal, or <0 to skip the face disc. */
        private int faceAxis;
        private float faceSign;


        void extract(SolarBeamEntity beam, float delta, int lightLevel) {
            lineX = (float) (beam.collideX() - beam.getX());
            lineY = (float) (beam.collideY() - beam.getY());
            lineZ = (float) (beam.collideZ() - beam.getZ());
            // This is a floor, not a truncation, so values below 1 give a negative f. For example,
            // appear 3 with delta 0.5 gives floor(2.5 × 2) = 5. Appear 0 gives a negative f, so
            // nothing is drawn.
            int f = Mth.floor((beam.getAppear() - 1 + delta) * 2f);
            // Two frames per tick of appearance, held on the last of six.
            frame = f < 0 ? -1 : Math.min(f, 5);
            light = lightLevel;
            originX = beam.getX();
            originY = beam.getY();
            originZ = beam.getZ();
            Direction side = beam.blockSide();
            if (side == null) {
                faceAxis = -1;
            } else {
                faceAxis = side.getAxis().ordinal();
                // The step is +1 or -1. It picks which way faceDisc nudges along the face axis.
                faceSign = side.getAxisDirection().getStep();
            }
        }

        /**
         * These formulas assume a unit quaternion. Column 0 of its rotation matrix gives right and
         * column 1 gives up.
         */
        void aim(float qx, float qy, float qz, float qw) {
            // Quaternion = the camera's world orientation: its columns are the
            // screen axes in world space.
            rightX = 1f - 2f * (qy * qy + qz * qz);
            rightY = 2f * (qx * qy + qz * qw);
            rightZ = 2f * (qx * qz - qy * qw);
            upX = 2f * (qx * qy - qz * qw);
            upY = 1f - 2f * (qx * qx + qz * qz);
            upZ = 2f * (qy * qz + qx * qw);
        }

        void face(double camX, double camY, double camZ) {
            double dx = camX - originX, dy = camY - originY, dz = camZ - originZ;
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // With the camera on the origin there is no direction, so +Z is used to avoid dividing
            // by zero.
            if (len < 1.0E-4) {
                toCamX = 0f;
                toCamY = 0f;
                toCamZ = 1f;
                return;
            }
            toCamX = (float) (dx / len);
            toCamY = (float) (dy / len);
            toCamZ = (float) (dz / len);
        }

        @Override
        public void render(PoseStack.Pose pose, VertexConsumer buffer) {
            if (frame < 0) return;
            // Each frame is one 1/16-wide column of the sheet.
            float u0 = 0.0625f * frame, u1 = u0 + 0.0625f;

            // Discs at the origin and at the struck point always draw, even when the beam has zero
            // length.
            disc(buffer, pose, 0f, 0f, 0f, u0, u1, light);
            disc(buffer, pose, lineX, lineY, lineZ, u0, u1, light);
            if (faceAxis >= 0) faceDisc(buffer, pose, u0, u1);
            float length = (float) Math.sqrt(lineX * lineX + lineY * lineY + lineZ * lineZ);
            // With a zero-length beam only the discs are drawn; the ribbon axis would otherwise
            // divide by zero.
            if (length < 1.0E-4f) return;
            float ax = lineX / length, ay = lineY / length, az = lineZ / length;

            // First ribbon: width perpendicular to both the beam and the view direction.
            float w1x = ay * toCamZ - az * toCamY;
            float w1y = az * toCamX - ax * toCamZ;
            float w1z = ax * toCamY - ay * toCamX;
            float len1 = (float) Math.sqrt(w1x * w1x + w1y * w1y + w1z * w1z);
            if (len1 < 1.0E-4f) {
                // Looking down the beam: fall back to the screen's right axis.
                w1x = rightX;
                w1y = rightY;
                w1z = rightZ;
            } else {
                w1x /= len1;
                w1y /= len1;
                w1z /= len1;
            }

            // Second ribbon: horizontal and perpendicular to the beam.
            float w2x = -az, w2y = 0f, w2z = ax;
            float len2 = (float) Math.sqrt(w2x * w2x + w2z * w2z);
            if (len2 < 1.0E-4f) {
                // Beam straight up/down: whatever's perpendicular to w1/axis works.
                w2x = ay * w1z - az * w1y;
                w2y = az * w1x - ax * w1z;
                w2z = ax * w1y - ay * w1x;
                len2 = (float) Math.sqrt(w2x * w2x + w2y * w2y + w2z * w2z);
                // The fallback direction is also degenerate, so the ribbons are skipped.
                if (len2 < 1.0E-4f) return;
            }
            w2x /= len2;
            w2y /= len2;
            w2z /= len2;

            // Ribbon rows sit in the lower half of the sheet, 1/32 tall, one per frame. Frame 0
            // spans v 0.5 to 0.53125 and frame 5 spans 0.65625 to 0.6875. Discs use v 0 to 0.5.
            float v1 = 0.5f + 0.03125f * frame, v2 = v1 + 0.03125f;
            ribbon(buffer, pose, ax, ay, az, w1x, w1y, w1z, length, v1, v2);
            ribbon(buffer, pose, ax, ay, az, w2x, w2y, w2z, length, v1, v2);
        }

        /** Camera-facing square centred on the given point. */
        private void disc(VertexConsumer buffer, PoseStack.Pose pose,
                          float cx, float cy, float cz, float otherU, float selfU, int light) {
            float rx = rightX * DISC, ry = rightY * DISC, rz = rightZ * DISC;
            float ux = upX * DISC, uy = upY * DISC, uz = upZ * DISC;
            vertex(buffer, pose, cx - rx - ux, cy - ry - uy, cz - rz - uz, otherU, 0f, light);
            vertex(buffer, pose, cx - rx + ux, cy - ry + uy, cz - rz + uz, otherU, 0.5f, light);
            vertex(buffer, pose, cx + rx + ux, cy + ry + uy, cz + rz + uz, selfU, 0.5f, light);
            vertex(buffer, pose, cx + rx - ux, cy + ry - uy, cz + rz - uz, selfU, 0f, light);
        }

        /** Square lying flat on the struck block face at the beam's end, pulled slightly off the face. */
        private void faceDisc(VertexConsumer buffer, PoseStack.Pose pose, float otherU, float selfU) {
            float nx = lineX, ny = lineY, nz = lineZ;
            // Moves the disc 0.01 along the face's axis, with the side's step, so it sits just
            // off the face plane.
            if (faceAxis == 0) nx += faceSign * 0.01f;
            else if (faceAxis == 1) ny += faceSign * 0.01f;
            else nz += faceSign * 0.01f;
            // The two axes spanning the face plane.
            int axA = faceAxis == 0 ? 1 : 0;
            int axB = faceAxis == 2 ? 1 : 2;
            faceCorner(buffer, pose, nx, ny, nz, axA, axB, -1f, -1f, otherU, 0f);
            faceCorner(buffer, pose, nx, ny, nz, axA, axB, -1f, 1f, otherU, 0.5f);
            faceCorner(buffer, pose, nx, ny, nz, axA, axB, 1f, 1f, selfU, 0.5f);
            faceCorner(buffer, pose, nx, ny, nz, axA, axB, 1f, -1f, selfU, 0f);
        }

        private void faceCorner(VertexConsumer buffer, PoseStack.Pose pose,
                                float cx, float cy, float cz, int axA, int axB,
                                float ca, float cb, float cu, float cv) {
            float da = ca * DISC, db = cb * DISC;
            float x = cx, y = cy, z = cz;
            if (axA == 0) x += da; else if (axA == 1) y += da; else z += da;
            if (axB == 0) x += db; else if (axB == 1) y += db; else z += db;
            vertex(buffer, pose, x, y, z, cu, cv, light);
        }

        /** One ribbon quad from the origin along the beam, spanning the given width direction. */
        private void ribbon(VertexConsumer buffer, PoseStack.Pose pose,
                            float ax, float ay, float az, float wx, float wy, float wz,
                            float length, float v1, float v2) {
            float w = HALF_WIDTH;
            float vx = wx * w, vy = wy * w, vz = wz * w;
            float ex = ax * length, ey = ay * length, ez = az * length;
            // Ribbons use a fixed u strip from 0 to 0.078125 whatever the frame; only v advances
            // with the frame.
            float u1 = 0f, u2 = 0.078125f;
            vertex(buffer, pose, -vx, -vy, -vz, u1, v1, light);
            vertex(buffer, pose, ex - vx, ey - vy, ez - vz, u1, v2, light);
            vertex(buffer, pose, ex + vx, ey + vy, ez + vz, u2, v2, light);
            vertex(buffer, pose, vx, vy, vz, u2, v1, light);
        }
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(SolarBeamEntity entity, State reused, float delta) {
        super.extractRenderState(entity, reused, delta);
        // super runs first so that lightCoords is filled in before extract reads it.
        reused.extract(entity, delta, reused.lightCoords);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodeCollector,
                       CameraRenderState cameraState) {
        if (renderType == null) renderType = CreatureRenderTypes.additiveGlow(TEXTURE);
        // The camera's orientation and position drive the camera-facing parts.
        Quaternionfc q = cameraState.orientation;
        // Camera vectors are written into the state on every submit, because the camera state is
        // only available here.
        state.aim(q.x(), q.y(), q.z(), q.w());
        state.face(cameraState.pos.x, cameraState.pos.y, cameraState.pos.z);
        nodeCollector.submitCustomGeometry(poseStack, renderType, state);
        super.submit(state, poseStack, nodeCollector, cameraState);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose,
                               float x, float y, float z, float u, float v, int light) {
        // White vertex colour and a fixed up normal, so only the texture and light affect the
        // result.
        buffer.addVertex(pose, x, y, z).setColor(1f, 1f, 1f, 1f).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                .setNormal(pose, 0f, 1f, 0f);
    }
}

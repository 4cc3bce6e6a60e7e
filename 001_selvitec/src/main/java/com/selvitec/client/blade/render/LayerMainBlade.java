package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.mmd.MmdException;
import com.selvitec.blade.mmd.MmdMotionPlayerBones;
import com.selvitec.blade.mmd.PmdModel;
import com.selvitec.blade.mmd.VmdMotion;
import com.selvitec.blade.obj.ObjGroup;
import com.selvitec.blade.obj.ObjModel;
import com.selvitec.blade.util.TimeValueHelper;
import com.selvitec.blade.util.VectorHelper;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.InputStream;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Draws the blade and sheath a player holds, posed by the combo's motion on
 * the hardpoint bones of the {@code bladeholder.pmd} skeleton.
 */
public final class LayerMainBlade extends RenderLayer<AvatarRenderState, PlayerModel> {

    /** Vertical offset of the motion skeleton from the player's origin. */
    private static final float MOTION_Y_OFFSET = 1.5F;

    /** The scale the motion skeleton is drawn at. */
    private static final double MOTION_SCALE = 8.0 / 64.0;

    /** One mesh pixel at {@link #MOTION_SCALE}. */
    private static final double MODEL_SCALE_BASE = 1.0 / (8.0 * 16.0);

    private static final Identifier PMD = SelvitecMaxMod.id("blade/model/bladeholder.pmd");

    /** The bone the blade rides ({@code A}) and the bone the sheath rides ({@code B}). */
    private static final String HARDPOINT_A = "hardpointA";
    private static final String HARDPOINT_B = "hardpointB";

    /** Untinted vertex colour. */
    private static final int WHITE = -1;

    /**
     * One skeleton and motion player are shared by every player drawn, so each draw re-poses it
     * for the current holder before submitting.
     */
    private static PmdModel pmd;
    private static MmdMotionPlayerBones player;
    /**
     * Set before the first load attempt, so a failed load is not retried each frame; only forget()
     * clears it.
     */
    private static boolean loadTried;
    /**
     * One flag covers both the set and the play failures, so only the first of either is logged
     * until forget().
     */
    private static boolean motionWarned;

    public LayerMainBlade(RenderLayerParent<AvatarRenderState, PlayerModel> parent) {
        super(parent);
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, AvatarRenderState state, float yRot, float xRot) {
        // A player without hold data holds no blade, and nothing is drawn.
        var holding = ((FabricRenderState) state).getData(BladeHoldState.KEY);
        if (holding != null) {
            draw(poseStack, collector, lightCoords, holding);
        }
    }

    /** Forgets every loaded resource and the warning flag, so the next draw reloads them. */
    static void forget() {
        loadTried = false;
        pmd = null;
        player = null;
        motionWarned = false;
    }

    /**
     * Submits the held blade on hardpoint A and the sheath on hardpoint B,
     * each piece in its own draw order: the cutout paint, then the glint when
     * foiled, then the luminous overlay.
     */
    public static void draw(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                            BladeHoldState state) {
        // Checked before the skeleton is touched, so an unusable pipeline never triggers the load.
        if (!BladePipelines.usable()) {
            return;
        }
        var mmp = motionPlayer();
        if (mmp == null) {
            return;
        }
        // The motion is played before any pose is pushed, because the hardpoint matrices read
        // below come from it.
        playMotion(mmp, state);

        poseStack.pushPose();
        try {
            // rotLerp wraps the angle difference, so a yaw crossing ±180 turns the short way
            // rather than spinning round.
            poseStack.mulPose(Axis.YP.rotationDegrees(Mth.rotLerp(state.partialTick(), state.yawPrev(), state.yaw())));
            // The translate comes before the scale, so the 1.5 offset is in world units, not
            // skeleton units.
            poseStack.translate(0F, MOTION_Y_OFFSET, 0F);
            poseStack.scale((float) MOTION_SCALE, (float) MOTION_SCALE, (float) MOTION_SCALE);
            poseStack.mulPose(Axis.ZP.rotationDegrees(180F));

            var texture = state.texture() != null ? state.texture() : BladeModelManager.DEFAULT_TEXTURE;
            var obj = BladeModelManager.get(
                    state.model() != null ? state.model() : BladeModelManager.DEFAULT_MODEL);
            // Returning here still runs the outer finally, keeping the pose stack balanced.
            if (obj == null) {
                return;
            }
            // the mesh is authored in pixels, sixteen to a unit
            float pixel = 1F / 16F;

            // ── the blade: on hardpoint A ─────────────────────────────────
            poseStack.pushPose();
            try {
                hardpoint(poseStack, mmp, HARDPOINT_A);
                // Together with MOTION_SCALE this makes one mesh pixel 0.125 × 1/16 = 1/128 of a
                // unit.
                poseStack.scale(pixel, pixel, pixel);
                var group = state.broken() ? "blade_damaged" : "blade";
                // The blade uses orders 0 to 2 at most (paint, glint, luminous), so the sheath
                // starting at 3 never shares an order with it.
                int order = 0;
                order = cutout(collector, poseStack, lightCoords, state, obj, texture, group, order);
                luminous(collector, poseStack, lightCoords, obj, texture, group + "_luminous", order);
            } finally {
                poseStack.popPose();
            }

            // ── the sheath: on hardpoint B ────────────────────────────────
            poseStack.pushPose();
            try {
                hardpoint(poseStack, mmp, HARDPOINT_B);
                poseStack.scale(pixel, pixel, pixel);
                int order = 3;
                order = cutout(collector, poseStack, lightCoords, state, obj, texture, "sheath", order);
                luminous(collector, poseStack, lightCoords, obj, texture, "sheath_luminous", order);
            } finally {
                poseStack.popPose();
            }
        } finally {
            poseStack.popPose();
        }
    }

    /**
     * Submits a blade piece's cutout paint and, when foiled, its glint after
     * it.
     *
     * @return the next free draw order
     */
    private static int cutout(SubmitNodeCollector collector, PoseStack poseStack, int lightCoords,
                              BladeHoldState state, ObjModel obj, Identifier texture, String group, int order) {
        var paint = RenderTypes.entityCutout(texture);
        // The post-increment submits at the current order and leaves the next one free.
        submitGroup(collector.order(order++), poseStack, obj, group, paint, lightCoords);
        // Without foil or a usable glint pipeline, no order is used, and luminous moves up one.
        if (state.foil() && BladePipelines.glintUsable()) {
            submitGroup(collector.order(order++), poseStack, obj, group, BladePipelines.glint(), lightCoords);
        }
        return order;
    }

    private static void luminous(SubmitNodeCollector collector, PoseStack poseStack, int lightCoords,
                                 ObjModel obj, Identifier texture, String group, int order) {
        submitGroup(collector.order(order), poseStack, obj, group,
                BladePipelines.luminous(texture), lightCoords);
    }

    /**
     * Multiplies a hardpoint's skinning matrix, mirrored in X, onto the pose.
     *
     * <p>A missing bone leaves the pose untouched.
     */
    private static void hardpoint(PoseStack poseStack, MmdMotionPlayerBones mmp, String bone) {
        int index = mmp.getBoneIndexByName(bone);
        // A negative index means the skeleton has no such bone.
        if (0 <= index) {
            float[] buffer = new float[16];
            mmp._skinning_mat[index].getValue(buffer);
            Matrix4f matrix = VectorHelper.matrix4fFromArray(buffer);
            // Mirroring on both sides applies the bone matrix in mirrored X while leaving the
            // handedness of the rest of the pose unchanged.
            poseStack.scale(-1F, 1F, 1F);
            poseStack.last().pose().mul(matrix);
            poseStack.scale(-1F, 1F, 1F);
        }
    }

    private static void submitGroup(OrderedSubmitNodeCollector collector, PoseStack poseStack, ObjModel obj,
                                    String groupName, RenderType type, int lightCoords) {
        ObjGroup group = obj.group(groupName);
        // A model without this group, such as one lacking blade_damaged or sheath_luminous, simply
        // draws nothing for it.
        if (group == null) {
            return;
        }
        ObjRenderer.Options options = ObjRenderer.Options.of(WHITE, lightCoords);
        collector.submitCustomGeometry(poseStack, type,
                (pose, vertices) -> ObjRenderer.draw(vertices, pose, group, type, options));
    }

    /**
     * Plays the combo's motion at the hold state's time, clamped to its frame
     * range and, when looping, wrapped around it.
     */
    private static void playMotion(MmdMotionPlayerBones mmp, BladeHoldState state) {
        ComboState comboState = state.combo();
        VmdMotion vmd = BladeMotionManager.get(comboState.getMotionLoc());
        // Stays 0 when the motion cannot be set, which limits the duration to 0 below.
        double timeMax = 0;
        try {
            mmp.setVmd(vmd);
            timeMax = TimeValueHelper.getMSecFromFrames(vmd.getMaxFrame());
        } catch (MmdException | RuntimeException exception) {
            if (!motionWarned) {
                motionWarned = true;
                SelvitecMaxMod.LOGGER.warn("SELVITEC BLADE motion {} could not be set: {}",
                        comboState.getMotionLoc(), exception.toString());
            }
        }
        double start = TimeValueHelper.getMSecFromFrames(state.startFrame());
        double end = TimeValueHelper.getMSecFromFrames(state.endFrame());
        // The absolute value keeps the length positive even when the end frame comes before the
        // start.
        double duration = Math.abs(end - start);
        // The range is capped at the motion's own length.
        duration = Math.min(timeMax, duration);

        double time = state.timeMs();
        if (state.loop() && duration > 0) {
            // Wraps a looping time, e.g. 2500 ms over a 1000 ms range gives 500.
            time = time % duration;
        }
        // A non-looping motion holds its last pose: 1500 ms over 1000 ms stays at 1000.
        time = Math.min(duration, time);
        time = start + time;
        try {
            mmp.updateMotion((float) time);
        } catch (MmdException exception) {
            if (!motionWarned) {
                motionWarned = true;
                SelvitecMaxMod.LOGGER.warn("SELVITEC BLADE motion {} could not be played: {}",
                        comboState.getMotionLoc(), exception.toString());
            }
        }
    }

    /**
     * The skeleton the motion is played on, loaded on first use; a failure is
     * logged once and nothing is drawn rather than retried each frame.
     */
    private static MmdMotionPlayerBones motionPlayer() {
        if (!loadTried) {
            // Set before the attempt, so a failure is logged once and not retried each frame.
            loadTried = true;
            try {
                var resource = Minecraft.getInstance().getResourceManager().getResource(PMD);
                if (resource.isEmpty()) {
                    throw new IOException("missing " + PMD);
                }
                try (InputStream in = resource.get().open()) {
                    pmd = new PmdModel(in);
                }
                player = new MmdMotionPlayerBones();
                player.setPmd(pmd);
            } catch (IOException | MmdException | RuntimeException exception) {
                SelvitecMaxMod.LOGGER.error(
                        "SELVITEC BLADE skeleton {} could not be loaded; the held blade is not drawn ({})",
                        PMD, exception.toString());
                // Both are cleared, so a skeleton that loaded but failed in setPmd leaves no
                // half-built player behind.
                pmd = null;
                player = null;
            }
        }
        return player;
    }

}

/*
 * Draws a mana circuit as a spinning gyroscope: a textured flat circle at the block centre, six
 * nested rings, and two extra orbit rings. extractRenderState fills the shared
 * ManaCircuitRenderState. submit then derives each element's colour from a palette that cycles
 * every 1000 ticks and its angles from valToYaw, shifting each by its element index so they move
 * out of phase. rotate and unrotate are paired around every draw so the pose returns to the block
 * centre between elements. With the redstone flag off, everything turns grey and the rings shrink.
 */
package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ManaCircuitRenderer implements BlockEntityRenderer<ManaCircuitTileEntity, ManaCircuitRenderState> {
    /**
     * Ten-entry 0–255 RGB palette that valToColor walks through in order, wrapping from the last
     * entry back to the first.
     */
    private static final int[][] colors = new int[][]{
            {255, 0, 0},   // Red
            {255, 106, 0}, // Orange
            {255, 204, 0}, // Yellow
            {207, 255, 15}, // Lime Green
            {91, 255, 15}, // Green
            {19, 227, 0},  // Forest Green
            {0, 240, 176}, // Teal
            {5, 219, 247}, // Aqua Blue
            {65, 32, 250}, // Blue
            {255, 71, 231} // Purple
    };
    public ManaCircuitRenderer(BlockEntityRendererProvider.Context rendererDispatcherIn) {
    }


    @Override
    public ManaCircuitRenderState createRenderState() {
        return new ManaCircuitRenderState();
    }

    @Override
    public void extractRenderState(ManaCircuitTileEntity blockEntity, ManaCircuitRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        if (blockEntity.getLevel() != null){
            state.time = ClientHandler.clientTickCounter;
        }
        state.on = blockEntity.isRedstoneOn();
    }

    @Override
    public void submit(ManaCircuitRenderState state, PoseStack matrix, SubmitNodeCollector submitter, CameraRenderState camera) {
        matrix.pushPose();
        // Moves the origin to the block centre so every rotation below pivots about the middle of
        // the block.
        matrix.translate(0.5f,0.5f,0.5f);

        long time = state.time;

        int lx = 240;
        int ly = 240;
        // Per-index phase shift: element i is shifted 100*i ticks for colour and yaw, 150*i for
        // roll and 190*i for pitch.
        int offset = 100;

        float a = 0.8f;

        int rings = 6;
        // Index 0 holds the centre circle and indices 1..6 the rings, hence rings + 1 entries.
        float[][] rgbs = new float[rings + 1][3];
        float[] heights = new float[]{0.02f,0.02f,0.04f,0.04f,0.05f,0.05f};
        float[] pitches = new float[rings + 1];
        float[] yaws = new float[rings + 1];
        float[] rotations = new float[rings + 1];
        float colortime = time % 1000;
        // With ten palette entries, each colour spans 100 ticks of the 1000-tick cycle.
        float ranges = 1000f / colors.length;
        for (int i = 0; i < rgbs.length; i++){
            // Example: i = 2 at time 950 gives (950 + 200) % 1000 = 150, which becomes 1.5 palette
            // units, halfway from red to orange: (255, 53, 0).
            float cval = (colortime + (offset * i)) % 1000f;
            cval /= ranges;
            rgbs[i] = valToColor(cval,ranges);
            yaws[i] = valToYaw(time + (offset * i));
            rotations[i] = valToYaw(time + ((offset + 50) * i));

            pitches[i] = valToYaw(time + ((offset + 90) * i));
        }

        float[] scales;

        if (!state.on){
            // Index 0 scales the centre circle, indices 1..6 the rings; index 6 also sizes the two
            // orbit rings.
            scales = new float[]{0.2f, 0.11f,0.11f,0.11f,0.11f,0.11f,0.11f};
            for (int i = 0; i < rgbs.length; i++){
                for (int j = 0; j < rgbs[i].length; j++){
                    // Overwrites every palette colour with the same grey, 180/255 per channel.
                    rgbs[i][j] = 180 / 255f;
                }
            }
        }else{
            scales = new float[]{0.2f, 0.11f,0.11f,0.2f,0.2f,0.4f,0.4f};
        }
        rotate(matrix,yaws[0],pitches[0],rotations[0]);
        drawCircle(matrix,submitter, scales[0], lx, ly, rgbs[0][0],rgbs[0][1],rgbs[0][2],a);
        unrotate(matrix,yaws[0],pitches[0],rotations[0]);
        for (int i = 1; i < rings + 1; i++){
            rotate(matrix,yaws[i],pitches[i],rotations[i]);

            // heights has one entry per ring, so ring i reads heights[i-1]; each ring also gets
            // its own name string.
            NewRenderUtils.renderRing("mana_circuit_ring_" + i,matrix,submitter, heights[i-1] * 0.5f,90,scales[i],heights[i-1],32,lx,ly,rgbs[i][0],rgbs[i][1],rgbs[i][2],a);
            unrotate(matrix,yaws[i],pitches[i],rotations[i]);
        }
        // Two orbit rings at fixed yaws of -135 (i = 0) and 45 (i = 1), both tilted 45 degrees and
        // rolling with time. They reuse the last ring's height and scale and the colours of
        // elements 0 and 1.
        for (int i = 0; i < 2; i++){
            int yaw = 45;
            if (i % 2 == 0){
                yaw = -135;
            }
            rotate(matrix,yaw,45,valToYaw(time + ((offset + 90) * i)));
            NewRenderUtils.renderRing("mana_circuit_orbit_" + i,matrix,submitter,heights[5] * 0.5f,90,scales[6],heights[5],32,lx,ly,rgbs[i][0],rgbs[i][1],rgbs[i][2],a);
            unrotate(matrix,yaw,45,valToYaw(time + ((offset + 90) * i)));
        }

        // Balances the pushPose at the top, undoing the centring translation.
        matrix.popPose();
    }

    /**
     * val is in palette units: its integer part picks the current entry, and its fractional part
     * sets how far the colour has moved from the previous entry towards it.
     */
    public static float[] valToColor(float val, float ranges){
        int z = (int)Math.floor(val);
        z %= colors.length;
        int[] arr = colors[z];
        // Java's % can return -1 when z is 0, so it is wrapped to the last index; colour therefore
        // blends from purple into red.
        int y = (z - 1) % colors.length;
        if (y < 0){
            y += colors.length;
        }
        int[] arr2 = colors[y];
        // blend from the previous palette entry towards the current one
        float remainder = ((val * ranges) % ranges) / ranges;
        // Channels are truncated to int before being divided into the 0–1 range.
        int rn = (int)(arr2[0] + (remainder * (arr[0] - arr2[0])));
        int gn = (int)(arr2[1] + (remainder * (arr[1] - arr2[1])));
        int bn = (int)(arr2[2] + (remainder * (arr[2] - arr2[2])));
        return new float[]{rn/255f,gn/255f,bn/255f};
    }

    /**
     * Two degrees per tick gives one full turn every 180 ticks; for example, 200 maps to 400 % 360
     * = 40.
     */
    public static float valToYaw(long val){
        return (val * 2f) % 360;
    }


    /**
     * Applies yaw about Y, pitch about X, then roll about Y again.
     */
    public static void rotate(PoseStack matrix, float yaw, float pitch, float rotation){
        matrix.rotate(Axis.YP.rotationDegrees(yaw));
        matrix.rotate(Axis.XP.rotationDegrees(pitch));
        matrix.rotate(Axis.YP.rotationDegrees(rotation));
    }

    /**
     * Applies the inverse rotations in reverse order, so rotate followed by unrotate with the same
     * arguments leaves the pose as it was.
     */
    public static void unrotate(PoseStack matrix, float yaw, float pitch, float rotation){
        matrix.rotate(Axis.YP.rotationDegrees(-rotation));
        matrix.rotate(Axis.XP.rotationDegrees(-pitch));
        matrix.rotate(Axis.YP.rotationDegrees(-yaw));
    }

    /**
     * Submits one horizontal quad of side size centred on the origin in the y = 0 plane, mapping
     * the whole arcane circle texture.
     */
    public static void drawCircle(PoseStack matrix, SubmitNodeCollector submitter, float size, int lx, int ly, float r, float g, float b, float a) {
        RenderType type = ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.arcane_circle, 0, false);
        submitter.submitCustomGeometry(matrix, type, ((pose, buffer) -> {
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, -0.5f * size, 0, -0.5f * size, 0, 0, lx, ly);
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, -0.5f *  size, 0, 0.5f * size, 0, 1, lx, ly);
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, 0.5f * size, 0, 0.5f * size, 1, 1, lx, ly);
            NewRenderUtils.addVertex(pose, buffer, r, g, b, a, 0.5f * size, 0, -0.5f * size, 1, 0, lx, ly);
        }));
    }
}

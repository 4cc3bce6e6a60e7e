/*
 * Renders the magitech circuit block as a flat-coloured cube whose colour pulses between a dim and
 * a bright teal while the block's redstone flag is set. extractRenderState copies the client tick
 * counter and the redstone flag into a ManaCircuitRenderState. submit turns the tick into a
 * triangle wave over a 180-tick cycle and blends colorOff towards colorOn by that amount.
 * drawCircle then submits six four-vertex faces of a cube inset slightly inside the block.
 */
package com.selvitec.arcana.render.tile;

import com.selvitec.arcana.client.ClientHandler;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.NewRenderUtils;
import com.selvitec.arcana.tile.circuits.ManaCircuitMagitechTileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ManaCircuitMagitechRenderer implements BlockEntityRenderer<ManaCircuitMagitechTileEntity, ManaCircuitRenderState> {
    /**
     * Scope name handed to the built-in render type factory together with the texture below.
     */
    private static final String MAGITECH_CIRCUIT_SCOPE = "mana_circuit_magitech_inner";
    private static final Identifier inner = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");
    /**
     * Channel values are on a 0–255 scale; submit divides the blended result by 255 before use.
     */
    private static final float[] colorOff = {11.0f,51.0f,44.0f};
    private static final float[] colorOn = {59.0f,255.0f,219.0f};

    public ManaCircuitMagitechRenderer(BlockEntityRendererProvider.Context rendererDispatcherIn) {
    }


    @Override
    public ManaCircuitRenderState createRenderState() {
        return new ManaCircuitRenderState();
    }

    @Override
    public void extractRenderState(ManaCircuitMagitechTileEntity blockEntity, ManaCircuitRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        if (blockEntity.getLevel() != null){
            // Without a level the time is not refreshed, so the state keeps whatever time it
            // already holds, which is 0 on a fresh state.
            state.time = ClientHandler.clientTickCounter;
        }
        state.on = blockEntity.isRedstoneOn();
    }

    @Override
    public void submit(ManaCircuitRenderState state, PoseStack matrix, SubmitNodeCollector submitter, CameraRenderState camera) {
        long time = state.time;
        int modfac = 180;
        // Java's % keeps the sign of a negative tick count, so adding modfac afterwards folds the
        // value into 0..179.
        time %= modfac;
        if (time < 0){
            time += modfac;
        }

        // triangle wave between 0 and 1 over the cycle, used to pulse the colour
        float dist = (int) (time - modfac / 2);
        // modfac / 2 is integer 90, so time 0 gives |-90/90| = 1 (brightest), time 90 gives 0
        // (dimmest), and time 135 gives 45/90 = 0.5.
        dist = Math.abs(dist / (modfac / 2f));
        // Both values go to every vertex as its light coordinates; an unlit circuit drops them to
        // 100.
        int lx = 240;
        int ly = 240;
        // Forcing dist to 0 pins the colour at colorOff, so an unpowered circuit does not pulse.
        if (!state.on){
            dist = 0f;
            lx = 100;
            ly = 100;
        }
        // Linear blend per channel; with dist 0.5, red is 11 + 0.5 * (59 - 11) = 35 before the
        // division by 255.
        float r = colorOff[0] + dist * (colorOn[0] - colorOff[0]);
        float g = colorOff[1] + dist * (colorOn[1] - colorOff[1]);
        float b = colorOff[2] + dist * (colorOn[2] - colorOff[2]);

        r /= 255f;
        g /= 255f;
        b /= 255f;
        float a = 1;



        // A size of 0.96 leaves a 0.02 margin between the cube and each block face.
        float sz = 0.96f;
        drawCircle(matrix,submitter, sz, lx, ly, r,g,b,a);
    }


    /**
     * Despite its name, this submits a cube: a1 and b1 bound it on all three axes, and each face
     * maps the full texture through UV corners 0 and 1.
     */
    public static void drawCircle(PoseStack matrix, SubmitNodeCollector submitter, float size, int lx, int ly, float r, float g, float b, float a) {
        RenderType type = ArcaneCircleRenderType.createBuiltInTextArcaneCircleRenderType(MAGITECH_CIRCUIT_SCOPE,inner, 0, false);
        float off = size / 2;
        // Centres the cube in the unit block: (1 - 0.96) / 2 = 0.02, so the faces sit at 0.02 and
        // 0.98.
        float off1 = (1 - size) / 2;
        float a1 = off1;
        float b1 = off1 + size;
        submitter.submitCustomGeometry(matrix, type, ((pose, buffer) -> {
            // Face lying in the plane y = a1; the next group of four lies in the plane y = b1.
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,a1,a1,0,0,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,a1,b1,0,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,a1,b1,1,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,a1,a1,1,0,lx,ly);

            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,b1,a1,0,0,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,b1,b1,0,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,b1,b1,1,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,b1,a1,1,0,lx,ly);

            // front
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,a1,a1,0,0,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,b1,a1,0,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,b1,a1,1,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,a1,a1,1,0,lx,ly);

            // back
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,a1,b1,0,0,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,b1,b1,0,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,b1,b1,1,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,a1,b1,1,0,lx,ly);

            // side
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,a1,a1,0,0,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,a1,b1,0,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,b1,b1,1,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,a1,b1,a1,1,0,lx,ly);

            // side
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,a1,a1,0,0,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,a1,b1,0,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,b1,b1,1,1,lx,ly);
            NewRenderUtils.addVertex(pose,buffer,r,g,b,a,b1,b1,a1,1,0,lx,ly);



        }));
    }
}

package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the contents of brewing stands: the three bottles at their layout points, and, for stands
 * without a scene of their own, the ingredient and fuel as loose items. A stand owned by the current
 * {@link BrewingStation} scene takes its bottles from the scene's menu slots instead.
 */
public final class BrewingBottles implements BlockEntityRenderer<BrewingStandBlockEntity, BlockEntityRenderState> {

    /** Base size of a drawn bottle, before the layout's per-slot scale. */
    static final float SIZE = 0.42F;

    /**
     * Captured when the stand is submitted: the block position and packed light that renderAll
     * draws with later in the frame.
     */
    private record Shown(BlockPos pos, int light) {}

    /**
     * One queue shared by every instance. submit fills it, renderAll drains it, and beginFrame
     * empties it in case the previous frame never reached renderAll.
     */
    private static final List<Shown> SHOWN = new ArrayList<>();

    public BrewingBottles(BlockEntityRendererProvider.Context context) {}

    @Override
    public BlockEntityRenderState createRenderState() { return new BlockEntityRenderState(); }

    @Override
    public void submit(BlockEntityRenderState state, PoseStack pose, SubmitNodeCollector features, CameraRenderState camera) {
        // the stand isn't handed along with the state — queue the spot and draw it later in renderAll
        SHOWN.add(new Shown(state.blockPos, state.lightCoords));
    }

    static void beginFrame() { SHOWN.clear(); }

    static void renderAll(PoseStack pose, MultiBufferSource buffers, Vec3 cam, ClientLevel level) {
        for (Shown shown : SHOWN) {
            // The block may have been removed or replaced since it was queued. Such spots are
            // skipped rather than drawn from stale data.
            if (level.getBlockEntity(shown.pos()) instanceof BrewingStandBlockEntity stand) {
                pose.pushPose();
                // Puts the pose at the block's lower corner relative to the camera. render places
                // everything from that corner.
                pose.translate(shown.pos().getX() - cam.x, shown.pos().getY() - cam.y, shown.pos().getZ() - cam.z);
                render(stand, pose, buffers, shown.light());
                pose.popPose();
            }
        }
        // Emptied after drawing so that no spot is drawn twice.
        SHOWN.clear();
    }

    private static void render(BrewingStandBlockEntity stand, PoseStack pose, MultiBufferSource buffers, int light) {
        BlockPos pos = stand.getBlockPos();
        Vec3 cam = Minecraft.getInstance().gameRenderer.mainCamera().position();
        Vec3 origin = Vec3.atLowerCornerOf(pos);
        BrewingStation scene = Scene.station(BrewingStation.class);
        // a scene with an open menu on this stand supplies the bottles from its own slots
        boolean mine = scene != null && scene.pos.equals(pos) && scene.menu() != null;

        // the three bottles
        for (int i = 0; i < BrewingStation.BOTTLES; ++i) {
            ItemStack stack = mine ? scene.slot(i) : stand.getItem(i);
            if (!stack.isEmpty()) {
                // the bottle hovered in the scene swells a little
                float grow = mine && scene.hoverSlot == i ? 1.08F : 1.0F;
                draw(pose, buffers, origin, cam, stack, BrewingStation.slotPoint(pos, i), grow, BrewingStation.itemScale(i), BrewingStation.itemRotation(i), light);
            }
        }

        // without the scene, ingredient and fuel are drawn loose, laid out toward the camera's side
        if (!mine) {
            ItemStack ingredient = stand.getItem(BrewingStation.INGREDIENT);
            ItemStack fuel = stand.getItem(BrewingStation.FUEL);
            if (!ingredient.isEmpty() || !fuel.isEmpty()) {
                pose.pushPose();
                // Cancels the block translation from renderAll (when cam matches the camera passed
                // there), so drawLoose can work in the camera-relative world positions it takes.
                pose.translate(-origin.x + cam.x, -origin.y + cam.y, -origin.z + cam.z);
                // Horizontal side of the stand nearest the camera; y is fixed at 0. The loose
                // items are laid out as if the stand faced that side.
                net.minecraft.core.Direction towards = net.minecraft.core.Direction.getApproximateNearest(
                        cam.x - (pos.getX() + 0.5), 0, cam.z - (pos.getZ() + 0.5));
                BrewingStation.drawLoose(pose, buffers, cam, pos, towards, ingredient, fuel, light);
                pose.popPose();
            }
        }
    }

    /**
     * Draws one bottle at {@code at}, turned to face the camera. A grown bottle is lifted in
     * proportion to its extra size so it doesn't sink into the stand.
     */
    static void draw(PoseStack pose, MultiBufferSource buffers, Vec3 origin, Vec3 cam, ItemStack stack, Vec3 at, float grow, float scale, float rotation, int light) {
        Vec3 toEye = new Vec3(cam.x - at.x, 0.0, cam.z - at.z);
        // Yaw that turns the item toward the eye about the vertical axis, with the same atan2
        // convention as the fuel in BrewingStation.
        float yaw = (float) (180.0 - Math.toDegrees(Math.atan2(-toEye.x, toEye.z)));
        // Lift for a swollen bottle: at scale 1 and grow 1.08, 0.42 * 0.4375 * 0.08 ≈ 0.0147. It
        // is zero when grow is 1.
        Vec3 center = at.add(0.0, SIZE * 0.4375 * scale * (grow - 1.0F), 0.0);
        ItemPlacer.drawOriented(pose, buffers, origin, stack, center, ItemPlacer.lying(yaw + rotation, 90.0F), SIZE * grow * scale, light);
    }
}

/*
 * Hooks into vanilla campfire and lectern rendering that move their items or book to the current
 * layout. campfire returns false for the vanilla layout so the caller keeps its own drawing, and
 * true once it has drawn every item itself. For the lectern the caller checks customLectern first,
 * then lets lectern adjust the pose before the book is drawn.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.CampfireRenderState;
import net.minecraft.client.renderer.blockentity.state.LecternRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Applies custom spatial layouts to vanilla campfire and lectern rendering. */
public final class StationDisplayLayouts {
    private StationDisplayLayouts() {}

    public static boolean campfire(CampfireRenderState state, PoseStack pose, SubmitNodeCollector collector) {
        SpatialAppearance layout = SpatialLayouts.current(StationKind.CAMPFIRE);
        if (layout.equals(SpatialAppearance.VANILLA)) return false;
        BlockPos pos = state.blockPos; Direction facing = state.facing;
        SpatialAppearance.Frame frame = RemainingLayouts.frame(StationKind.CAMPFIRE, pos, facing);
        for (int slot = 0; slot < state.items.size(); slot++) {
            ItemStackRenderState item = state.items.get(slot);
            if (item.isEmpty()) continue;
            // Each slot turns a further quarter turn from the block facing; facing value 1 at slot
            // 2 gives value 3.
            Direction renderFacing = Direction.from2DDataValue((slot + facing.get2DDataValue()) % 4);
            // Layout points are world positions, while the pose starts at the block's lower
            // corner.
            Vec3 offset = layout.point(frame, slot).subtract(Vec3.atLowerCornerOf(pos));
            pose.pushPose(); pose.translate(offset.x, offset.y, offset.z);
            // Yaws by the slot facing minus the layout rotation, then tilts 90 degrees about X so
            // the item lies flat.
            pose.rotate(Axis.YP.rotationDegrees(-renderFacing.toYRot() - (float) layout.rotation(slot)).mul(Axis.XP.rotationDegrees(90.0f)));
            // 0.375 is the base item size, times the slot's layout scale.
            float scale = 0.375f * layout.scale(slot); pose.scale(scale, scale, scale);
            item.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
        return true;
    }

    public static boolean customLectern() {
        return !SpatialLayouts.current(StationKind.LECTERN).equals(SpatialAppearance.VANILLA);
    }

    /**
     * Does not check for the vanilla layout itself.
     */
    public static void lectern(LecternRenderState state, PoseStack pose) {
        BlockPos pos = state.blockPos;
        SpatialAppearance.Frame frame = RemainingLayouts.frame(StationKind.LECTERN, pos, Direction.fromYRot(state.yRot).getCounterClockWise());
        SpatialAppearance layout = SpatialLayouts.current(StationKind.LECTERN);
        Vec3 base = frame.base(0).subtract(Vec3.atLowerCornerOf(pos));
        Vec3 target = layout.point(frame, 0).subtract(Vec3.atLowerCornerOf(pos));
        Vec3 axis = frame.normal();
        pose.translate(target.x, target.y, target.z);
        pose.rotate(new Quaternionf().rotationAxis((float) Math.toRadians(layout.rotation(0)), (float) axis.x, (float) axis.y, (float) axis.z));
        float scale = layout.scale(0); pose.scale(scale, scale, scale);
        // Pose steps reach vertices in reverse order: the book's base point moves to the origin,
        // is scaled and rotated about the frame normal there, then placed at the layout point.
        pose.translate(-base.x, -base.y, -base.z);
    }
}

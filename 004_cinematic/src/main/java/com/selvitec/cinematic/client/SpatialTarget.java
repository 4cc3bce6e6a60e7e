/*
 * Default methods give a client station its layout editing geometry: a frame built from its kind,
 * position and side, slot points, normals and axes from the current layout, cursor picking of a
 * slot, and ghost previews of an item in a slot. Every method goes through layoutStation, which
 * casts the implementing object to ClientStation, so only ClientStation subclasses can implement
 * this interface. Slots that RemainingLayouts.billboard marks face the camera, so their normal and
 * axes change with the camera position each frame.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/** Generic layout-editing capabilities for a client station. */
interface SpatialTarget {
    SpatialEditor layoutEditor();
    /**
     * Throws ClassCastException when the implementer is not a ClientStation.
     */
    default ClientStation layoutStation() { return (ClientStation) this; }

    default SpatialAppearance.Frame layoutFrame() {
        ClientStation station = layoutStation();
        return SpatialAppearance.Frame.of(station.kind(), station.pos, station.sideDirection(), Direction.UP);
    }

    default ItemStack layoutItem(int slot) { return RemainingLayouts.item(layoutStation(), slot); }
    default SpatialAppearance geometry() { return SpatialLayouts.current(layoutStation().kind()); }
    default Vec3 layoutPoint(int slot) { return geometry().point(layoutFrame(), slot); }

    default Vec3 layoutNormal(int slot) {
        return RemainingLayouts.billboard(layoutStation().kind(), slot)
                ? Picking.camera().subtract(layoutPoint(slot)).normalize() : layoutFrame().normal();
    }

    default Vec3 layoutAxis(int slot, boolean horizontal) {
        if (!RemainingLayouts.billboard(layoutStation().kind(), slot))
            return geometry().axis(layoutFrame(), slot, horizontal);
        Vec3 normal = layoutNormal(slot);
        // Camera-facing basis: u is horizontal, perpendicular to world up and the normal, and v
        // completes it within the billboard plane.
        Vec3 reference = new Vec3(0, 1, 0), u = reference.cross(normal).normalize(), v = normal.cross(u);
        double radians = Math.toRadians(geometry().rotation(slot));
        // The slot rotation in degrees turns both axes in that plane; at 90 degrees the horizontal
        // axis becomes v and the vertical one becomes -u.
        return horizontal ? u.scale(Math.cos(radians)).add(v.scale(Math.sin(radians)))
                : v.scale(Math.cos(radians)).subtract(u.scale(Math.sin(radians)));
    }
    default List<Vec3> layoutSamples(List<Vec3> samples) {
        // Vanilla geometry returns the caller's list itself; otherwise a copy gets each slot
        // point, lifted 0.04 along the frame normal to sit just in front of the surface.
        if (geometry().equals(SpatialAppearance.VANILLA)) return samples;
        List<Vec3> adjusted = new ArrayList<>(samples);
        for (int slot = 0; slot < SpatialAppearance.count(layoutStation().kind()); slot++) adjusted.add(layoutPoint(slot).add(layoutFrame().normal().scale(0.04)));
        return adjusted;
    }

    default int layoutPick() {
        // Brewing slots are picked as volumes rather than flat rectangles.
        if (layoutStation().kind() == StationKind.BREWING) return volumePick();
        int best = -1; double bestScore = Double.MAX_VALUE;
        for (int slot = 0; slot < SpatialAppearance.count(layoutStation().kind()); slot++) {
            Vec3 hit = Picking.cursorOnPlane(layoutPoint(slot), layoutNormal(slot));
            double[] half = geometry().half(layoutFrame(), slot);
            Vec3 offset = hit == null ? null : hit.subtract(layoutPoint(slot));
            // Skips slots whose plane the cursor ray misses or whose hit lies outside the slot's
            // half extents along either axis.
            if (offset == null || Math.abs(offset.dot(layoutAxis(slot, true))) > half[0] || Math.abs(offset.dot(layoutAxis(slot, false))) > half[1]) continue;
            // For RemainingLayouts kinds the score is the squared normalized distance from the
            // slot centre, so a hit halfway to the horizontal edge on the centre line scores 0.25,
            // with camera distance as a tiny tie-break; other kinds take the hit nearest the
            // camera.
            double score = RemainingLayouts.supports(layoutStation().kind())
                    ? Math.pow(offset.dot(layoutAxis(slot, true)) / half[0], 2) + Math.pow(offset.dot(layoutAxis(slot, false)) / half[1], 2)
                            + hit.distanceToSqr(Picking.camera()) * 1.0e-7
                    : hit.distanceToSqr(Picking.camera());
            if (score < bestScore) { best = slot; bestScore = score; }
        }
        // -1 when the cursor lies in no slot.
        return best;
    }

    /** Ray-box test against each brewing slot's volume; returns the nearest hit slot or -1. */
    private int volumePick() {
        Vec3[] ray = Picking.cursorRay();
        if (ray == null) return -1;
        int best = -1; double nearest = Double.MAX_VALUE; var frame = layoutFrame(); var geometry = geometry();
        for (int slot = 0; slot < 5; slot++) {
            // Ray origin relative to the slot centre, so each axis below works in the box's own
            // frame.
            Vec3 offset = ray[0].subtract(layoutPoint(slot));
            double[] half = geometry.half(frame, slot);
            // The third extent runs along the frame normal: the bottle half height for the first
            // BrewingStation.BOTTLES slots and the loose-item one for the rest, both times the
            // slot scale.
            double[] extent = {half[0], half[1], (slot < BrewingStation.BOTTLES ? BrewingStation.BOTTLE_TOUCH_HALF_HEIGHT : BrewingStation.LOOSE_TOUCH_HALF_HEIGHT) * geometry.scale(slot)};
            Vec3[] axes = {geometry.axis(frame, slot, true), geometry.axis(frame, slot, false), frame.normal()};
            // enter starts at 0, so only the ray ahead of its origin counts; a box behind the
            // origin ends with exit below enter.
            double enter = 0, exit = Double.MAX_VALUE;
            for (int axis = 0; axis < 3; axis++) {
                double side = offset.dot(axes[axis]), speed = ray[1].dot(axes[axis]);
                // A ray parallel to this slab misses unless its origin lies inside the slab; exit
                // = -1 records the miss.
                if (Math.abs(speed) < 1.0e-9) { if (Math.abs(side) > extent[axis]) { exit = -1; break; } continue; }
                // Ray parameters at the two faces: side 0.3, speed -1 and extent 0.1 give 0.4 and
                // 0.2, so this slab spans 0.2 to 0.4.
                double a = (-extent[axis] - side) / speed, b = (extent[axis] - side) / speed;
                enter = Math.max(enter, Math.min(a, b)); exit = Math.min(exit, Math.max(a, b));
            }
            // Keeps the box the ray enters first.
            if (exit >= enter && enter < nearest) { nearest = enter; best = slot; }
        }
        return best;
    }

    default float layoutHeldScale() { return RemainingLayouts.supports(layoutStation().kind()) ? geometry().scale(0) : 1.0f; }
    default void layoutGhost(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int slot, int light) {
        var kind = layoutStation().kind();
        // Kinds handled by RemainingLayouts draw their own ghost; every other kind is drawn as the
        // crafter or with brewing items.
        if (RemainingLayouts.supports(kind)) {
            RemainingLayouts.ghost(this, pose, buffers, camera, slot, light);
            return;
        }
        // Brewing slots 0 to 2 hold bottles, 3 nether wart and 4 blaze powder.
        ItemStack held = new ItemStack(kind == StationKind.CRAFTER ? Items.OAK_PLANKS
                : slot < 3 ? Items.GLASS_BOTTLE : slot == 3 ? Items.NETHER_WART : Items.BLAZE_POWDER);
        if (kind == StationKind.CRAFTER) {
            // Nine entries with only the edited slot filled, so the grid draws one item.
            var items = new ArrayList<>(Collections.<ItemStack>nCopies(9, ItemStack.EMPTY));
            items.set(slot, held);
            CrafterStation.drawGrid(pose, buffers, camera, layoutStation().pos, layoutFrame().grid(), layoutStation().sideDirection(), items, -1, light);
        } else if (slot < 3) BrewingBottles.draw(pose, buffers, camera, camera, held, layoutPoint(slot), 1.0f, geometry().scale(slot),
                BrewingStation.itemRotation(slot), light);
        else {
            // Five entries matching the brewing slots, empty except the edited one.
            var items = new ArrayList<>(Collections.<ItemStack>nCopies(5, ItemStack.EMPTY));
            items.set(slot, held);
            BrewingStation.draw(pose, buffers, Minecraft.getInstance().gameRenderer.mainCamera(), layoutStation().pos, layoutStation().sideDirection(), items, -1, -1.0, light);
        }
    }
}

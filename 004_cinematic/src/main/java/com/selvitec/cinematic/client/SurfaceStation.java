/*
 * Is the shared base for tabletop stations whose item rest points, scale, rotation and axes come
 * from the animated appearance in SurfaceLayouts. Each station owns a layout editor. The station
 * reports itself busy while the editor is editing, hides the inventory while the editor is
 * visible, and hands its per-frame, end and screen-render hooks to that editor.
 */
package com.selvitec.cinematic.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;

/** A tabletop whose item layout can be adjusted in developer mode (vanilla by default). */
abstract class SurfaceStation<M extends AbstractContainerMenu> extends MenuStation<M> {
    final SurfaceEditor gridEditor = new SurfaceEditor(this);

    SurfaceStation(BlockPos pos, Direction side, Class<M> menu, int inputs) {
        super(pos, side, menu, inputs);
    }

    SurfaceAppearance geometry() {
        return SurfaceLayouts.current(kind());
    }

    @Override protected Vec3 restPoint(int slot) {
        // The position is computed from the live (possibly mid-animation) geometry and then
        // shifted along the station's right axis by denyShake().
        return geometry().point(kind(), center(), side, slot).add(right().scale(denyShake()));
    }
    float surfaceScale(int slot) { return (float) geometry().region(slot).itemScale(); }
    float surfaceRotation(int slot) { return (float) geometry().region(slot).rotation(); }
    Vec3 surfaceRight(int slot) { return geometry().axis(side, slot, true); }
    Vec3 surfaceOut(int slot) { return geometry().axis(side, slot, false); }

    @Override
    public boolean busy() {
        // Editing counts as busy, so other interactions wait until the editor closes.
        return super.busy() || gridEditor.editing();
    }

    @Override public boolean showsInventory() {
        return !gridEditor.visible();
    }

    @Override public void beforeFrame() { gridEditor.frame(); }
    /**
     * The editor is cancelled before the base end logic runs, so a preview cannot outlive the
     * scene.
     */
    @Override public void onEnd() { gridEditor.cancel(); super.onEnd(); }
    @Override public void renderScreen(GuiGraphicsExtractor g, Font font, float alpha) {
        gridEditor.render(g, font, alpha);
    }

    // With a custom layout, add a sample just above each rest point.
    @Override public List<Vec3> workSamples() {
        if (geometry().equals(SurfaceAppearance.VANILLA)) return super.workSamples();
        List<Vec3> points = new ArrayList<>(super.workSamples());
        // Samples are lifted 0.04 blocks above each rest point.
        for (int s = 0; s < SurfaceAppearance.count(kind()); s++) points.add(restPoint(s).add(0, 0.04, 0));
        return points;
    }

    /**
     * Returns the slot whose region contains the cursor, choosing the one nearest the camera when
     * several match, or -1 if none does. occupiedOnly skips empty slots.
     */
    int surfaceSlot(boolean occupiedOnly) {
        int selected = -1; double distance = Double.MAX_VALUE;
        for (int s = 0; s < SurfaceAppearance.count(kind()); s++) {
            if (occupiedOnly && slot(s).isEmpty()) continue;
            // The cursor is projected onto the horizontal plane at that slot's rest height, so
            // slots at different heights are each tested on their own plane.
            Vec3 at = restPoint(s); Vec3 hit = Picking.cursorOnPlane(at.y);
            if (hit != null && geometry().contains(kind(), center(), side, s, hit)) {
                double d = hit.distanceToSqr(Picking.camera());
                if (d < distance) { distance = d; selected = s; }
            }
        }
        return selected;
    }

    /**
     * A negative target (no slot) gives the held item its normal scale of 1.
     */
    float heldItemScale(int target) { return target < 0 ? 1 : surfaceScale(target); }
    abstract float heldItemScale();
}

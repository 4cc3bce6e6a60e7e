/*
 * Lets a developer edit a station's spatial layout profiles from a sliding side panel or by
 * dragging slots in the world. open() loads the saved profiles into drafts and previews the
 * selected one. Every edit (slider, scroll, world drag or reset) replaces that draft and previews
 * it again, and save or cancel ends the session. frame() has to run each frame before the input
 * and render calls: it animates the slide-in amount, recomputes position and scale, and tracks the
 * hovered row for tooltips. Pointer input is converted to panel-local units through lx and ly, so
 * those calls depend on the layout being current.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Developer-mode editor for a station's spatial layout profiles: pick a part (the whole layout or
 * one slot), slide its offsets, turn and sizes, or drag a slot in the world, then save.
 */
final class SpatialEditor implements LayoutEditor {
    /**
     * Panel size in unscaled panel units; slider row i starts at ROW_Y + i * ROW_H, so row 3
     * (rotation) starts at 156.
     */
    private static final int W = 170, H = 300, ROW_Y = 84, ROW_H = 24;
    /**
     * Index i here is the Region field index passed to value and with (0 to 2 offsets, 3 turn, 4
     * to 6 sizes), and the name is also the translation key suffix for the label and tooltip.
     */
    private static final String[] FIELDS = {"offset_x", "offset_y", "offset_z", "rotation", "item_size", "width", "height"};
    /**
     * Slider ranges by the same field index: offsets -8 to 8, turn -180 to 180 degrees, sizes 50
     * to 150 percent; scrolling is not held to them, only slider drags and the drawn bar are.
     */
    private static final double[] MIN = {-8, -8, -8, -180, 50, 50, 50}, MAX = {8, 8, 8, 180, 150, 150, 150};

    private final SpatialTarget target;
    /**
     * Null until the first open(), which render checks before drawing the panel.
     */
    private SpatialAppearance[] drafts;
    /**
     * part -1 means the whole layout and 0 upward a single slot; slider -1 means no slider drag is
     * active.
     */
    private int profile, part = -1, slider = -1;
    private boolean open, saveError;
    /**
     * shown is the slide-in amount from 0 to 1, x and y are the panel's top-left corner in GUI
     * pixels, and tooltipAt is the clock time the hovered row last changed.
     */
    private double shown, x, y, toggleX, toggleY, tooltipAt;
    /**
     * Shrinks the panel on small windows and never enlarges it above 1.
     */
    private float scale;
    private int tooltipField = -1;
    /**
     * dragFrom is the press point on the frame plane and dragLayout the draft at press time, so
     * every drag step offsets from the start instead of adding up.
     */
    private Vec3 dragFrom;
    private SpatialAppearance dragLayout;

    SpatialEditor(SpatialTarget target) {
        this.target = target;
    }

    static Component text(String key, Object... args) {
        return Component.translatable("selvitec.cinematic.spatial_editor." + key, args);
    }

    private StationKind kind() {
        return target.layoutStation().kind();
    }

    @Override public boolean editing() { return open; }
    /**
     * Stays visible while sliding out, until shown falls to 0.01.
     */
    @Override public boolean visible() { return open || shown > .01; }

    /** How far the panel has slid in, 0 to 1. */
    float presence() { return (float) shown; }

    private void layout() {
        Window w = Minecraft.getInstance().getWindow();
        int gw = w.getGuiScaledWidth(), gh = w.getGuiScaledHeight();
        // Example: a 330 by 200 GUI gives min(1, 0.5, 0.5) = 0.5.
        scale = Math.min(1f, Math.min(gh / 400f, gw / 660f));
        // At shown 1 the right edge sits 8 px inside the window; at 0 the panel moves right by 182
        // * scale.
        x = gw - 8 - W * scale + (1 - shown) * (W + 12) * scale;
        y = gh * .12;
        toggleX = gw - 8 - 30 * scale;
        toggleY = gh * .45;
    }

    /**
     * Inverts the translate and scale that render applies.
     */
    private double lx(double sx) { return (sx - x) / scale; }
    private double ly(double sy) { return (sy - y) / scale; }
    private boolean inPanel(double sx, double sy) { return visible() && lx(sx) >= 0 && lx(sx) < W && ly(sy) >= 0 && ly(sy) < H; }
    private boolean toggle(double sx, double sy) {
        // Only in developer mode and only while the panel is hidden is the 30 by 28 button
        // hit-testable.
        return Settings.developerMode() && !visible() && sx >= toggleX && sx < toggleX + 30 * scale && sy >= toggleY && sy < toggleY + 28 * scale;
    }
    /**
     * While open the editor claims every pointer position.
     */
    @Override public boolean over(double sx, double sy) { return open || inPanel(sx, sy) || toggle(sx, sy); }

    void frame() {
        // Leaving developer mode or the ACTIVE phase closes the editor and drops unsaved drafts.
        if (open && (!Settings.developerMode() || Scene.phase != Scene.Phase.ACTIVE)) cancel();
        shown = Anim.approach(shown, open ? 1 : 0, 16, Scene.frameDt);
        layout();
        double[] p = Picking.mouseGui();
        // Only the first 11 units of each row (the label) count as hovered, and not during a
        // slider drag: a local y of 90 gives row 0, while 100 gives 16 % 24 = 16 and no row.
        int row = open && inPanel(p[0], p[1]) && ly(p[1]) >= ROW_Y && ly(p[1]) < ROW_Y + ROW_H * 7
                && (ly(p[1]) - ROW_Y) % ROW_H < 11 && slider < 0 ? (int) ((ly(p[1]) - ROW_Y) / ROW_H) : -1;
        // Restarts the delay; tooltip shows a row's hint once the row has been hovered for 0.55.
        if (row != tooltipField) { tooltipField = row; tooltipAt = Scene.clock(); }
    }

    void open() {
        if (!Settings.developerMode() || target.layoutStation().busy() || Scene.phase != Scene.Phase.ACTIVE) return;
        drafts = SpatialLayouts.profiles(kind());
        profile = SpatialLayouts.selected(kind());
        part = -1;
        open = true;
        saveError = false;
        // Previewing right away makes the world show the draft before any edit.
        SpatialLayouts.preview(kind(), drafts[profile]);
        target.layoutStation().clearCursor();
    }

    void cancel() {
        open = false;
        // Drops any slider or world drag in progress.
        release();
        SpatialLayouts.cancelPreview(kind());
    }

    private void save() {
        // Only a successful save closes; on failure the drafts stay and the error text replaces
        // the drag hint.
        if (SpatialLayouts.save(kind(), drafts, profile)) cancel();
        else saveError = true;
    }

    private void change(int field, double value) {
        // Replaces one field of the selected part's region; part -1 addresses the whole layout.
        drafts[profile] = drafts[profile].with(part, drafts[profile].region(part).with(field, value));
        SpatialLayouts.preview(kind(), drafts[profile]);
        saveError = false;
    }

    private void slide(double sx) {
        // The track runs from 11 to W - 11; offsets snap to 1/8 and other fields to whole units.
        // Example: offset at t = 0.3 gives -3.2, /0.125 = -25.6, rounded -26, so -3.25.
        double t = Mth.clamp((lx(sx) - 11) / (W - 22), 0, 1), step = slider < 3 ? .125 : 1;
        change(slider, Math.round(Mth.lerp(t, MIN[slider], MAX[slider]) / step) * step);
    }

    @Override public boolean click(double sx, double sy, int b) {
        layout();
        // Any button on the toggle is consumed, but only the left one opens.
        if (toggle(sx, sy)) { if (b == 0) open(); return true; }
        // While closed, a click counts only if it lands on the panel still sliding out.
        if (!open) return inPanel(sx, sy);
        if (b != 0) return true;
        if (inPanel(sx, sy)) {
            double ax = lx(sx), ay = ly(sy);
            int parts = SpatialAppearance.count(kind()) + 1;
            // These bands match the button rectangles drawn in render: profile 29 to 48, part 55
            // to 74, reset 254 to 270, save and cancel 276 to 294.
            if (ay >= 29 && ay <= 48) {
                // Left half steps back, right half forward, wrapping over three profiles: left on
                // profile 0 gives 2.
                profile = Math.floorMod(profile + (ax < W / 2.0 ? -1 : 1), 3);
                SpatialLayouts.preview(kind(), drafts[profile]);
            } else if (ay >= 55 && ay <= 74) {
                // Shifting by one lets -1 (whole layout) take part in the wrap: with two slots
                // parts is 3, and right on part 1 gives floorMod(3, 3) - 1 = -1.
                part = Math.floorMod(part + 1 + (ax < W / 2.0 ? -1 : 1), parts) - 1;
                release();
            } else if (ay >= ROW_Y && ay < ROW_Y + ROW_H * 7) {
                // slider stays set until release, so later drags keep moving it even outside its
                // row.
                slider = (int) ((ay - ROW_Y) / ROW_H);
                slide(sx);
            } else if (ay >= 254 && ay <= 270) {
                // Reset puts every part of the current profile back to the vanilla appearance.
                drafts[profile] = SpatialAppearance.VANILLA;
                SpatialLayouts.preview(kind(), drafts[profile]);
            } else if (ay >= 276 && ay <= 294) {
                if (ax < W / 2.0) save(); else cancel();
            }
        } else {
            // A press on a slot selects it and starts a drag along the frame's surface.
            int picked = target.layoutPick();
            if (picked >= 0) {
                part = picked;
                dragFrom = Picking.cursorOnPlane(target.layoutPoint(picked), target.layoutFrame().normal());
                // The press-time draft is the base for every later drag step.
                dragLayout = drafts[profile];
            }
        }
        return true;
    }

    @Override public boolean drag(double sx, double sy, int b) {
        if (!open) return false;
        if (b != 0) return true;
        // A slider drag takes precedence over a world drag.
        if (slider >= 0) slide(sx);
        else if (dragFrom != null) {
            SpatialAppearance.Frame frame = target.layoutFrame();
            Vec3 p = Picking.cursorOnPlane(dragFrom, frame.normal());
            // If the cursor misses the plane this event is skipped.
            if (p == null) return true;
            // Blocks to pixels: moving 0.25 block along the frame's right axis adds 4 to field 0.
            Vec3 delta = p.subtract(dragFrom).scale(16);
            SpatialAppearance.Region base = dragLayout.region(part);
            drafts[profile] = dragLayout.with(part, base.with(0, base.x() + delta.dot(frame.right()))
                    .with(1, base.y() + delta.dot(frame.up())));
            SpatialLayouts.preview(kind(), drafts[profile]);
            saveError = false;
        }
        return true;
    }

    @Override public void release() {
        slider = -1;
        dragFrom = null;
    }

    @Override public boolean scroll(double sx, double sy, double d) {
        if (!open) return false;
        // Truncation sends small negatives to 0, so the ly check below is needed to reject the
        // area above the rows.
        int row = (int) ((ly(sy) - ROW_Y) / ROW_H);
        if (inPanel(sx, sy) && ly(sy) >= ROW_Y && row < 7) {
            // One notch moves offsets by 1/8 and other fields by 1, only the sign of d matters,
            // and the result is not clamped.
            change(row, drafts[profile].region(part).value(row) + Math.signum(d) * (row < 3 ? .125 : 1));
        }
        return true;
    }

    @Override public boolean keyPressed(int key) {
        if (!open) {
            // open() can still refuse; the key is consumed anyway.
            if (Settings.developerMode() && key == 71) { open(); return true; }
            return false;
        }
        // Every key is consumed while the editor is open.
        if (key == 256) cancel();
        else if (key == 257 || key == 335) save();
        return true;
    }

    List<Component> tooltip(double sx, double sy) {
        if (toggle(sx, sy)) return List.of(text("open"), TableGridEditor.text("shortcut"));
        // Null means no tooltip.
        return open && tooltipField >= 0 && Scene.clock() - tooltipAt > .55 ? List.of(text(FIELDS[tooltipField] + ".tooltip")) : null;
    }

    void render(GuiGraphicsExtractor g, Font font, float alpha) {
        layout();
        // Outside developer mode nothing is drawn unless the panel is still sliding out.
        if (!Settings.developerMode() && !visible()) return;
        double[] m = Picking.mouseGui();
        if (!visible()) {
            g.pose().pushMatrix();
            g.pose().translate((float) toggleX, (float) toggleY);
            g.pose().scale(scale, scale);
            glass(g, 30, 28, alpha);
            if (toggle(m[0], m[1])) g.fill(1, 1, 29, 27, c(alpha * .12, 255, 255, 255));
            EditorIcon.draw(g, alpha);
            g.pose().popMatrix();
            return;
        }
        float a = alpha * (float) shown;
        // Skips nearly transparent frames and the time before the first open() fills drafts.
        if (a * 255 < 8 || drafts == null) return;
        g.pose().pushMatrix();
        g.pose().translate((float) x, (float) y);
        g.pose().scale(scale, scale);
        glass(g, W, H, a);
        g.text(font, text("title"), 10, 10, c(a, 242, 234, 216), false);
        button(g, font, 9, 29, W - 18, 19, TableGridEditor.text("profile", profile + 1), a, false);
        button(g, font, 9, 55, W - 18, 19, part < 0 ? text("all") : text("slot", part + 1), a, false);
        for (int i = 0; i < 7; i++) {
            int y0 = ROW_Y + i * ROW_H;
            double v = drafts[profile].region(part).value(i);
            String s = i == 3 ? String.format(Locale.ROOT, "%.0f°", v) : i > 3 ? String.format(Locale.ROOT, "%.0f%%", v)
                    : String.format(Locale.ROOT, "%+.2f px", v);
            g.text(font, text(FIELDS[i]), 10, y0, c(a * .9, 224, 227, 226), false);
            g.text(font, s, W - 10 - font.width(s), y0, c(a, 103, 211, 231), false);
            // Bar end for rotation 90: (90 + 180) / 360 = 0.75, 0.75 * 148 = 111, so it ends at
            // 122.
            int end = 11 + (int) Math.round((W - 22) * Mth.clamp((v - MIN[i]) / (MAX[i] - MIN[i]), 0, 1));
            g.fill(11, y0 + 15, W - 11, y0 + 17, c(a * .14, 255, 255, 255));
            g.fill(11, y0 + 15, end, y0 + 17, c(a * .75, 103, 211, 231));
        }
        // Drawn in the same place as the hint, so an error replaces it.
        g.text(font, text(saveError ? "save_error" : "drag_hint"), 10, 256 - 12, c(a * .75, 181, 195, 199), false);
        button(g, font, 9, 254, W - 18, 16, TableGridEditor.text("reset"), a, false);
        button(g, font, 9, 276, W / 2 - 12, 18, TableGridEditor.text("save"), a, true);
        button(g, font, W / 2 + 3, 276, W / 2 - 12, 18, TableGridEditor.text("cancel"), a, false);
        g.pose().popMatrix();
    }

    private void button(GuiGraphicsExtractor g, Font font, int bx, int by, int w, int h, Component label, float a, boolean primary) {
        double[] m = Picking.mouseGui();
        // Uses panel-local coordinates, so it relies on layout() having run this frame.
        boolean hot = lx(m[0]) >= bx && lx(m[0]) < bx + w && ly(m[1]) >= by && ly(m[1]) < by + h;
        g.fill(bx, by, bx + w, by + h, c(a * (primary ? (hot ? .30 : .20) : (hot ? .14 : .07)), 103, 211, 231));
        g.text(font, label, bx + (w - font.width(label)) / 2, by + (h - 8) / 2, c(a, 224, 238, 238), false);
    }

    private static void glass(GuiGraphicsExtractor g, int w, int h, float a) {
        g.fill(0, 0, w, h, c(a * .85, 12, 16, 19));
        g.fill(0, 0, w, 1, c(a * .55, 103, 211, 231));
    }

    private static int c(double a, int r, int g, int b) {
        // Alpha goes in the top byte after scaling to 0..255: a = 0.5 gives 128.
        return Mth.clamp((int) Math.round(a * 255), 0, 255) << 24 | r << 16 | g << 8 | b;
    }

    /** Outlines each slot's clickable rectangle, the chosen one brighter, and a ghost in empty slots. */
    void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        if (!visible()) return;
        SpatialAppearance geometry = target.geometry();
        SpatialAppearance.Frame frame = target.layoutFrame();
        VertexConsumer out = buffers.getBuffer(Fx.HIGHLIGHT);
        Matrix4f m = pose.last().pose();
        for (int slot = 0; slot < SpatialAppearance.count(kind()); slot++) {
            // Lifted 0.004 along the frame normal so the outline sits just off the surface.
            Vec3 at = target.layoutPoint(slot).subtract(camera).add(frame.normal().scale(.004));
            double[] half = geometry.half(frame, slot);
            Vec3 u = target.layoutAxis(slot, true).scale(half[0]), v = target.layoutAxis(slot, false).scale(half[1]);
            // All slots are bright when the whole layout is selected, otherwise only the chosen
            // one; vertex alpha is then quartered, so a bright slot at shown 1 gets 37.
            int alpha = (int) (shown * (slot == part || part < 0 ? 150 : 60));
            Vec3[] corners = {at.subtract(u).subtract(v), at.add(u).subtract(v), at.add(u).add(v), at.subtract(u).add(v)};
            for (Vec3 c : corners) out.addVertex(m, (float) c.x, (float) c.y, (float) c.z).setColor(103, 211, 231, alpha / 4);
            // Ghosts appear only while editing and only in empty slots.
            if (open && target.layoutItem(slot).isEmpty()) target.layoutGhost(pose, buffers, camera, slot, light);
        }
    }
}

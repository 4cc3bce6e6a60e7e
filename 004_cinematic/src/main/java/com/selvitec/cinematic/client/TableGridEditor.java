/*
 * Draws and drives a developer-mode side panel that edits three table layout profiles, one at a
 * time, through seven numeric fields. Each change goes to TableLayouts.preview, so the world table
 * animates to the draft while the panel is open. The panel slides in from the right edge according
 * to the animated shown value, and all hit tests and drawing go through panel-local units scaled
 * by scale. Input flows from click, drag, scroll and key methods into drafts; save() commits
 * through TableLayouts and cancel() discards the preview. Cell outlines and numbered markers are
 * drawn in the world while the panel is visible.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.table.TableGrid;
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

/** Developer-mode calibration panel for the table grid layout. */
final class TableGridEditor implements LayoutEditor {
    /**
     * Panel width and height, plus the top and height of each field row, all in unscaled panel
     * units.
     */
    private static final int W = 164, H = 290, ROW_Y = 64, ROW_H = 25;
    private static final String[] FIELDS = {"offset_x","offset_z","rotation","width","depth","height","item_size"};
    /**
     * Slider ranges per field, in the order of FIELDS.
     */
    private static final double[] MIN = {-6,-6,-180,50,50,-2,50}, MAX = {6,6,180,170,170,2,150};
    private final TableStation station;
    private TableLayout[] drafts;
    private int profile;
    private boolean open, saveError;
    private double shown;
    private int slider = -1;
    private Vec3 dragFrom;
    /**
     * The layout captured at drag start, so each drag step applies the total cursor movement to
     * the original rather than accumulating.
     */
    private TableLayout dragLayout;
    private int tooltipField = -1;
    private double tooltipAt;
    private float scale; private double x, y, toggleX, toggleY;

    static Component text(String key, Object... args) {
        return Component.translatable("selvitec.cinematic.grid_editor." + key, args);
    }

    TableGridEditor(TableStation station) { this.station = station; layout(); }
    @Override public boolean editing() { return open; }
    @Override public boolean visible() { return open || shown > .01; }

    private void layout() {
        Window w = Minecraft.getInstance().getWindow();
        int gw = w.getGuiScaledWidth(), gh = w.getGuiScaledHeight();
        // The panel shrinks on small GUI sizes and never enlarges. For example, a 427×240 GUI
        // gives min(1, 240/380 ≈ 0.632, 427/650 ≈ 0.657) = 0.632.
        scale = Math.min(1f, Math.min(gh / 380f, gw / 650f));
        // At shown = 0 the offset adds (W + 12) × scale, which places the left edge at gw - 8 + 12
        // × scale, off the right side of the screen. At shown = 1 the panel sits 8 units from the
        // right edge.
        x = gw - 8 - W * scale + (1 - shown) * (W + 12) * scale; y = gh * .14;
        toggleX = gw - 8 - 30 * scale; toggleY = gh * .45;
    }

    void frame() {
        // Leaving developer mode or the active scene phase closes the editor and drops its
        // preview.
        if (open && (!Settings.developerMode() || Scene.phase != Scene.Phase.ACTIVE)) cancel();
        shown = Anim.approach(shown, open ? 1 : 0, 16, Scene.frameDt);
        layout(); double[] p = Picking.mouseGui();
        // A row counts as hovered only over its first 11 units (the label line), only while no
        // slider is held, and only when the panel is open.
        int row = open && inPanel(p[0], p[1]) && ly(p[1]) >= ROW_Y && ly(p[1]) < ROW_Y + ROW_H * 7 && ((ly(p[1]) - ROW_Y) % ROW_H) < 11 && slider < 0
                ? (int)((ly(p[1]) - ROW_Y) / ROW_H) : -1;
        // Restarting the clock on every row change makes a tooltip wait its full delay after the
        // pointer moves to another field.
        if (row != tooltipField) { tooltipField = row; tooltipAt = Scene.clock(); }
    }

    private double lx(double sx) { return (sx - x) / scale; }
    private double ly(double sy) { return (sy - y) / scale; }
    private boolean inPanel(double sx, double sy) { return visible() && lx(sx) >= 0 && lx(sx) < W && ly(sy) >= 0 && ly(sy) < H; }
    private boolean toggle(double sx, double sy) {
        // The 30×28 toggle button can be hit only while the panel is fully hidden.
        return Settings.developerMode() && !visible() && sx >= toggleX && sx < toggleX + 30 * scale && sy >= toggleY && sy < toggleY + 28 * scale;
    }
    /**
     * While open, every pointer position counts as over the editor, so all clicks go to it.
     */
    @Override public boolean over(double sx, double sy) { return open || inPanel(sx, sy) || toggle(sx, sy); }

    void open() {
        if (!Settings.developerMode() || station.busy() || Scene.phase != Scene.Phase.ACTIVE) return;
        // The station lets go of what it holds and folds its recipe book before editing starts,
        // then editing begins on the stored profiles and selection.
        station.release(1); station.recipeBook.fold(); drafts = TableLayouts.profiles();
        profile = TableLayouts.selected(); open = true; saveError = false;
        TableLayouts.preview(drafts[profile]); station.clearCursor();
    }
    void cancel() { open = false; slider = -1; dragFrom = null; TableLayouts.cancelPreview(); }
    /**
     * A failed save keeps the panel open and shows the error line instead of the drag hint.
     */
    private void save() { if (TableLayouts.save(drafts, profile)) cancel(); else saveError = true; }
    /**
     * Any edit clears a previous save error.
     */
    private void change(int i, double v) { drafts[profile] = drafts[profile].with(i, v); TableLayouts.preview(drafts[profile]); saveError = false; }
    private void slide(double sx) {
        // The slider track runs 142 units from x = 11. Offsets and height snap to 0.125, and the
        // other fields snap to 1. For width (50–170), lx = 82 gives t = 0.5 and value 110. For
        // offset_x, lx = 46.5 gives t = 0.25 and value -3.0.
        double t = Mth.clamp((lx(sx) - 11) / 142, 0, 1); double step = slider == 0 || slider == 1 || slider == 5 ? .125 : 1;
        change(slider, Math.round(Mth.lerp(t, MIN[slider], MAX[slider]) / step) * step);
    }

    @Override public boolean click(double sx, double sy, int b) {
        layout();
        if (toggle(sx, sy)) { if (b == 0) open(); return true; }
        if (!open) return inPanel(sx, sy);
        if (b != 0) return true;
        if (inPanel(sx, sy)) {
            double ax = lx(sx), ay = ly(sy);
            if (ay >= 29 && ay <= 48) {
                // Clicking the left half of the profile button steps back, and the right half
                // steps forward; floorMod wraps, so from profile 0 a step back gives 2.
                profile = Math.floorMod(profile + (ax < 82 ? -1 : 1), 3);
                TableLayouts.preview(drafts[profile]);
            } else if (ay >= ROW_Y && ay < ROW_Y + ROW_H * 7) {
                slider = (int)((ay - ROW_Y) / ROW_H); slide(sx);
            } else if (ay >= 241 && ay <= 257) { drafts[profile] = TableLayout.VANILLA; TableLayouts.preview(drafts[profile]); }
            else if (ay >= 264 && ay <= 282) { if (ax < 82) save(); else cancel(); }
        } else {
            // A click outside the panel starts a world drag only if the cursor lands on a table
            // cell at the current surface height.
            Vec3 p = Picking.cursorOnPlane(TableLayouts.current().surfaceY(station.pos));
            if (p != null && TableLayouts.current().cellAt(station.pos, p) >= 0) {
                dragFrom = p; dragLayout = drafts[profile];
            }
        }
        return true;
    }
    @Override public boolean drag(double sx, double sy, int b) {
        if (!open) return false; if (b != 0) return true;
        if (slider >= 0) slide(sx);
        else if (dragFrom != null) {
            Vec3 p = Picking.cursorOnPlane(dragLayout.surfaceY(station.pos));
            // The cursor movement is in blocks and is scaled by 16 into the layout's pixel units.
            // For example, moving 0.25 blocks east adds 4 to x.
            if (p != null) { Vec3 delta = p.subtract(dragFrom).scale(16); drafts[profile] = new TableLayout(dragLayout.x()+delta.x, dragLayout.z()+delta.z, dragLayout.rotation(), dragLayout.width(), dragLayout.depth(), dragLayout.height(), dragLayout.itemScale()); TableLayouts.preview(drafts[profile]); }
        }
        return true;
    }
    @Override public void release() { slider = -1; dragFrom = null; }
    @Override public boolean scroll(double sx, double sy, double d) {
        if (!open) return false;
        if (inPanel(sx, sy)) {
            int i = (int)((ly(sy) - ROW_Y) / ROW_H);
            if (ly(sy) >= ROW_Y && i >= 0 && i < 7) {
                // Only the scroll direction counts: each notch moves a field by the same step the
                // slider snaps to.
                change(i, drafts[profile].value(i) + Math.signum(d) * (i >= 2 && i != 5 ? 1 : .125));
            }
        }
        return true;
    }
    @Override public boolean keyPressed(int key) {
        if (!open) {
            // 71 is the G key.
            if (Settings.developerMode() && key == 71) { open(); return true; }
            return false;
        }
        // While open, every key is consumed: Escape cancels, and Enter or keypad Enter saves.
        if (key == 256) cancel(); else if (key == 257 || key == 335) save(); return true;
    }

    List<Component> tooltip(double sx, double sy) {
        if (toggle(sx, sy)) return List.of(text("open"), text("shortcut"));
        // The field's tooltip appears only after the pointer has stayed on one row label for more
        // than 0.55 seconds.
        if (open && tooltipField >= 0 && Scene.clock() - tooltipAt > .55) return List.of(text(FIELDS[tooltipField] + ".tooltip"));
        return null;
    }

    void render(GuiGraphicsExtractor g, Font font, float a) {
        // Outside developer mode nothing is drawn, unless the panel is still sliding out.
        layout(); if (!Settings.developerMode() && !visible()) return; double[] p = Picking.mouseGui();
        if (!visible()) {
            g.pose().pushMatrix(); g.pose().translate((float) toggleX, (float) toggleY); g.pose().scale(scale, scale);
            glass(g, 30, 28, a); if (toggle(p[0], p[1])) g.fill(1, 1, 29, 27, c(a * .12, 255, 255, 255)); EditorIcon.draw(g, a); g.pose().popMatrix();
            return;
        }
        // The panel alpha fades with shown, and drawing stops below about 8/255 opacity.
        a *= shown; if (a * 255 < 8 || drafts == null) return;
        g.pose().pushMatrix(); g.pose().translate((float) x, (float) y); g.pose().scale(scale, scale);
        glass(g, W, H, a);
        g.text(font, text("title"), 10, 10, c(a, 242, 234, 216), false);
        button(g, font, 9, 29, 146, 19, text("profile", profile + 1), a, false);
        g.text(font, "‹", 15, 35, c(a, 103, 211, 231), false); g.text(font, "›", 144, 35, c(a, 103, 211, 231), false);
        g.text(font, text(saveError ? "save_error" : "drag_hint"), 10, 53, c(a * .75, saveError ? 255 : 181, saveError ? 122 : 195, saveError ? 112 : 199), false);
        for (int i = 0; i < 7; i++) {
            int y0 = ROW_Y + i * ROW_H; double v = drafts[profile].value(i);
            // Rotation shows degrees, width, depth and item size show percent, and the offsets and
            // height show signed pixels.
            String s = i == 2 ? String.format(Locale.ROOT, "%.0f°", v) : i == 3 || i == 4 || i == 6 ? String.format(Locale.ROOT, "%.0f%%", v) : String.format(Locale.ROOT, "%+.2f px", v);
            g.text(font, text(FIELDS[i]), 10, y0, c(a * .9, 224, 227, 226), false);
            g.text(font, s, 154 - font.width(s), y0, c(a, 103, 211, 231), false);
            // The knob position maps the value onto the 142-unit track. For example, a width of
            // 110 gives 11 + round(142 × 60 / 120) = 82.
            int end = 11 + (int) Math.round(142 * (v - MIN[i]) / (MAX[i] - MIN[i]));
            g.fill(11, y0 + 15, 153, y0 + 17, c(a * .14, 255, 255, 255));
            g.fill(11, y0 + 15, end, y0 + 17, c(a * .75, 103, 211, 231)); g.fill(end - 2, y0 + 12, end + 2, y0 + 20, c(a, 196, 240, 245));
        }
        button(g, font, 9, 241, 146, 16, text("reset"), a, false); button(g, font, 9, 264, 70, 18, text("save"), a, true); button(g, font, 85, 264, 70, 18, text("cancel"), a, false);
        g.pose().popMatrix();
        if (open) for (int n = 0; n < 9; n++) {
            // Labels 1–9 are numbered by row and column, then mapped to world cell indices through
            // the station's side direction.
            int cell = TableGrid.worldIndex(station.sideDirection(), n / 3, n % 3);
            double[] q = Picking.toGui(TableLayouts.current().cell(station.pos, cell).add(0, .025, 0));
            // Markers that project off screen or under the panel are skipped.
            if (q == null || inPanel(q[0], q[1])) continue; int qx = (int) q[0], qy = (int) q[1];
            g.fill(qx - 4, qy - 4, qx + 4, qy + 5, c(a * .6, 12, 16, 19));
            g.centeredText(font, Integer.toString(n + 1), qx, qy - 3, c(a, 196, 240, 245));
        }
    }

    private void button(GuiGraphicsExtractor g, Font font, int bx, int by, int w, int h, Component text, float a, boolean primary) {
        double[] m = Picking.mouseGui(); boolean hot = lx(m[0]) >= bx && lx(m[0]) < bx + w && ly(m[1]) >= by && ly(m[1]) < by + h;
        g.fill(bx, by, bx + w, by + h, c(a * (primary ? (hot ? .30 : .20) : (hot ? .14 : .07)), 103, 211, 231));
        g.text(font, text, bx + (w - font.width(text)) / 2, by + (h - 8) / 2, c(a, 224, 238, 238), false);
    }
    private static void glass(GuiGraphicsExtractor g, int w, int h, float a) {
        g.fill(0, 0, w, h, c(a * .85, 12, 16, 19)); g.fill(0, 0, w, 1, c(a * .55, 103, 211, 231));
        g.fill(0, h - 1, w, h, c(a * .25, 103, 211, 231)); g.fill(0, 1, 1, h - 1, c(a * .18, 103, 211, 231));
        g.fill(w - 1, 1, w, h - 1, c(a * .18, 103, 211, 231));
    }
    /**
     * Packs ARGB colour with alpha clamped to 0–255. For example, a = 0.5 gives alpha 128.
     */
    private static int c(double a, int r, int g, int b) { return Mth.clamp((int)Math.round(a * 255), 0, 255) << 24 | r << 16 | g << 8 | b; }

    void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera) {
        if (!visible()) return; TableLayout layout = TableLayouts.current();
        for (int n = 0; n < 9; n++) {
            // Half-size h and border thickness t are in the cell's local pose space. Each cell
            // gets a faint fill (alpha up to 10) and four border strips (alpha up to 160), all
            // scaled by shown.
            pose.pushPose(); layout.cellPose(pose, station.pos, n, camera); double h = .08775, t = .003;
            VertexConsumer out = buffers.getBuffer(Fx.HIGHLIGHT); Matrix4f m = pose.last().pose();
            quad(out, m, -h, -h, h, h, (int)(shown * 10)); quad(out, m, -h, -h, h, -h + t, (int)(shown * 160));
            quad(out, m, -h, h - t, h, h, (int)(shown * 160)); quad(out, m, -h, -h, -h + t, h, (int)(shown * 160));
            quad(out, m, h - t, -h, h, h, (int)(shown * 160)); pose.popPose();
        }
    }
    /**
     * The quad is flat at local y = 0 in the cell pose, with corners ordered around its edge.
     */
    private static void quad(VertexConsumer o, Matrix4f m, double x0, double z0, double x1, double z1, int a) {
        o.addVertex(m, (float)x0, 0, (float)z0).setColor(103, 211, 231, a); o.addVertex(m, (float)x0, 0, (float)z1).setColor(103, 211, 231, a);
        o.addVertex(m, (float)x1, 0, (float)z1).setColor(103, 211, 231, a); o.addVertex(m, (float)x1, 0, (float)z0).setColor(103, 211, 231, a);
    }

    /**
     * These return screen coordinates through the same layout as the hit tests, so the points they
     * give land on the matching controls.
     */
    double[] togglePoint() { layout(); return new double[]{toggleX + 15 * scale, toggleY + 14 * scale}; }
    double[] controlPoint(double lx, double ly) { layout(); return new double[]{x + lx * scale, y + ly * scale}; }
    /**
     * Gives the screen position of a slider knob for a value, using the same track mapping as the
     * render code.
     */
    double[] sliderPoint(int index, double value) { return controlPoint(11 + 142 * (value - MIN[index]) / (MAX[index] - MIN[index]), ROW_Y + index * ROW_H + 16); }
}

/*
 * Edits furnace-family layout profiles in a sliding side panel and previews every change live. The
 * editor works on a private copy of the three stored profiles for the station's kind. Each edit
 * replaces the active draft through immutable with() copies and pushes it to
 * FurnaceLayouts.preview, which blends the world view toward it. A value changes through panel
 * rows (click-slide or scroll) or by dragging a zone in the world. frame() must run each frame for
 * the slide animation, auto-cancel and tooltip timing. save() writes through FurnaceLayouts;
 * cancel() drops the preview so the view blends back to the saved profile.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.furnace.FurnaceZones;
import com.selvitec.cinematic.station.StationKind;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Developer-mode editor for furnace layout profiles. */
final class FurnaceGridEditor implements LayoutEditor {
    /**
     * Panel size in unscaled units; every panel coordinate is multiplied by scale and offset by
     * x/y when drawn or hit-tested.
     */
    private static final int W = 180;
    private static final int H = 342;
    /**
     * Field rows start at this local y and are ROW_H apart; the label sits in the top 11 units and
     * the slider track at +15..+17.
     */
    private static final int ROW_Y = 112;
    private static final int ROW_H = 24;
    /**
     * Field indices into this array are the value indices passed to region().value() and with(),
     * and the suffixes of the translation keys.
     */
    private static final String[] FIELDS = {
        "offset_u", "offset_v", "width", "height", "out",
        "item_size", "click_width", "click_height", "item_u", "item_v"
    };
    /**
     * Regions 0–2 use the BASIC/ADVANCED field sets; regions 3 and 4 always show GAUGE and cannot
     * switch to the advanced view.
     */
    private static final String[] REGIONS = {"input", "fuel", "result", "cooking", "burning"};
    private static final int[] BASIC = {0, 1, 2, 3, 4, 5};
    private static final int[] ADVANCED = {6, 7, 8, 9};
    private static final int[] GAUGE = {0, 1, 2, 3, 4};

    private final FurnaceStation station;
    /**
     * Working copy of the three profiles, filled by open(); null until the editor first opens,
     * which render() checks before drawing the panel.
     */
    private FurnaceAppearance[] drafts;
    private int profile;
    private int region;
    /**
     * Field index currently being slid, or -1; while set, drag() moves the slider instead of a
     * world zone and hover tooltips are suppressed.
     */
    private int slider = -1;
    private boolean open, advanced, saveError;
    /**
     * shown is the 0..1 open animation; x/y and toggleX/toggleY are screen positions recomputed by
     * layout(); tooltipAt is the clock time the hovered field last changed.
     */
    private double shown, x, y, toggleX, toggleY, tooltipAt;
    private float scale;
    private int tooltipField = -1;

    /**
     * World point and layout snapshot at the start of a zone drag; each drag event offsets from
     * this snapshot, so motion never accumulates rounding.
     */
    private net.minecraft.world.phys.Vec3 dragFrom;
    private FurnaceAppearance dragLayout;

    FurnaceGridEditor(FurnaceStation station) { this.station = station; layout(); }
    static Component text(String key, Object... args) { return Component.translatable("selvitec.cinematic.furnace_editor." + key, args); }
    @Override public boolean editing() { return open; }
    @Override public boolean visible() { return open || shown > 0.01; }
    double amount() { return shown; }

    /**
     * Field set for the current region and mode, which picks which index each visible row maps to.
     */
    private int[] fields() { return region >= 3 ? GAUGE : advanced ? ADVANCED : BASIC; }
    /**
     * Percent fields (width, height, item_size, click sizes) range 50..150 in steps of 1; out
     * ranges -2..2, item_u/v -3..3, offsets -6..6, all in steps of 0.125.
     */
    private static boolean percent(int f) { return f == 2 || f == 3 || f == 5 || f == 6 || f == 7; }
    private static double min(int f) { return percent(f) ? 50 : f == 4 ? -2 : f >= 8 ? -3 : -6; }
    private static double max(int f) { return percent(f) ? 150 : -min(f); }
    private static double step(int f) { return percent(f) ? 1 : 0.125; }

    /**
     * Scale shrinks the panel below 450x700 GUI units and never enlarges it, e.g. height 360 gives
     * 0.8. While closed (shown 0), x sits 192 scaled units further right, which puts the 180-wide
     * panel off screen.
     */
    private void layout() {
        var window = Minecraft.getInstance().getWindow();
        int width = window.getGuiScaledWidth(), height = window.getGuiScaledHeight();
        scale = Math.min(1F, Math.min(height / 450F, width / 700F));
        x = width - 8 - W * scale + (1 - shown) * 192 * scale;
        y = height * 0.14;
        toggleX = width - 8 - 30 * scale;
        toggleY = height * 0.45;
    }

    private double lx(double mx) { return (mx - x) / scale; }
    private double ly(double my) { return (my - y) / scale; }
    private boolean inPanel(double mx, double my) { return visible() && lx(mx) >= 0 && lx(mx) < W && ly(my) >= 0 && ly(my) < H; }
    private boolean toggle(double mx, double my) { return Settings.developerMode() && !visible() && mx >= toggleX && mx < toggleX + 30 * scale && my >= toggleY && my < toggleY + 28 * scale; }
    @Override public boolean over(double mx, double my) { return open || inPanel(mx, my) || toggle(mx, my); }

    /**
     * Closes the editor when developer mode is off or the scene leaves ACTIVE, then eases shown
     * toward the open state and finds the hovered field row.
     */
    void frame() {
        if (open && (!Settings.developerMode() || Scene.phase != Scene.Phase.ACTIVE)) cancel();
        shown = Anim.approach(shown, open ? 1 : 0, 16, Scene.frameDt);
        layout();
        double[] m = Picking.mouseGui();
        int row = (int) ((ly(m[1]) - ROW_Y) / ROW_H);
        // Only the 11-unit label band of a row counts, so the slider track beneath it raises no
        // tooltip; restarting tooltipAt on each change gives the 0.55 s delay in tooltip().
        int field = open && inPanel(m[0], m[1]) && ly(m[1]) >= ROW_Y && row < fields().length && (ly(m[1]) - ROW_Y) % ROW_H < 11 && slider < 0 ? fields()[row] : -1;
        if (field != tooltipField) { tooltipField = field; tooltipAt = Scene.clock(); }
    }
    void open() {
        // Refuses to open unless developer mode is on, the station is idle and the scene is
        // active.
        if (!Settings.developerMode() || station.busy() || Scene.phase != Scene.Phase.ACTIVE) return;
        // profiles() returns a copy of the array, so edits to drafts do not reach the stored
        // profiles until save().
        drafts = FurnaceLayouts.profiles(station.kind());
        profile = FurnaceLayouts.selected(station.kind());
        open = true; advanced = false; saveError = false;
        FurnaceLayouts.preview(station.kind(), drafts[profile]);
        station.clearCursor();
    }
    /**
     * Dropping the preview makes FurnaceLayouts.frame blend back to the saved selected profile.
     */
    void cancel() { open = false; release(); FurnaceLayouts.cancelPreview(station.kind()); }
    /**
     * On a failed write the editor stays open with drafts kept, and render() shows the save_error
     * line.
     */
    private void save() { if (FurnaceLayouts.save(station.kind(), drafts, profile)) cancel(); else saveError = true; }
    /**
     * Any edit clears saveError so the error line returns to the drag hint.
     */
    private void change(int field, double value) { drafts[profile] = drafts[profile].with(region, drafts[profile].region(region).with(field, value)); FurnaceLayouts.preview(station.kind(), drafts[profile]); saveError = false; }
    /**
     * Maps the cursor onto the 158-unit track starting at local x 11, then snaps to the field's
     * step. For width, lx 90 gives t = 79/158 = 0.5, so 50 + 0.5·100 = 100.
     */
    private void slide(double mx) { double t = Mth.clamp((lx(mx) - 11) / 158, 0, 1); change(slider, Math.round(Mth.lerp(t, min(slider), max(slider)) / step(slider)) * step(slider)); }

    /**
     * Returns true to consume the click. While open, every click is consumed, even outside the
     * panel, so the world behind does not react.
     */
    @Override public boolean click(double mx, double my, int button) {
        // Recomputes positions first so hit-testing matches the current window size even before
        // the next frame.
        layout();
        if (toggle(mx, my)) { if (button == 0) open(); return true; }
        // While closed, a click on a panel still sliding out is swallowed but does nothing.
        if (!open) return inPanel(mx, my);
        if (button != 0) return true;
        if (inPanel(mx, my)) {
            double px = lx(mx), py = ly(my);
            // Selector rows: the left half of the row steps back and the right half steps forward,
            // wrapping over 3 profiles or 5 regions. Switching regions ends any slide.
            if (py >= 29 && py <= 48) { profile = Math.floorMod(profile + (px < 90 ? -1 : 1), 3); FurnaceLayouts.preview(station.kind(), drafts[profile]); }
            else if (py >= 55 && py <= 75) { region = Math.floorMod(region + (px < 90 ? -1 : 1), 5); release(); }
            else if (py >= 81 && py <= 99 && region < 3) advanced = !advanced;
            else if (py >= ROW_Y && py < ROW_Y + fields().length * ROW_H) { slider = fields()[(int) ((py - ROW_Y) / ROW_H)]; slide(mx); }
            else if (py >= 290 && py <= 306) { drafts[profile] = FurnaceAppearance.VANILLA; FurnaceLayouts.preview(station.kind(), drafts[profile]); saveError = false; }
            else if (py >= 314 && py <= 332) { if (px < 90) save(); else cancel(); }
        } else {
            // A click outside the panel selects the world zone under the cursor and starts
            // dragging it.
            var hit = station.zoneHit(true);
            if (hit != null) { region = hit.index(); dragFrom = hit.world(); dragLayout = drafts[profile]; }
        }
        return true;
    }

    /**
     * Slider drags take precedence over zone drags; both end only through release().
     */
    @Override public boolean drag(double mx, double my, int button) {
        if (!open) return false;
        if (button != 0) return true;
        if (slider >= 0) slide(mx);
        else if (dragFrom != null) {
            // Front-face zones move on the vertical plane through the start point, facing the
            // station side; other zones move on a horizontal plane.
            var face = dragLayout.face(station.layout, region);
            var plane = face == FurnaceZones.Face.FRONT ? station.side() : new net.minecraft.world.phys.Vec3(0, 1, 0);
            var cursor = Picking.cursorOnPlane(dragFrom, plane);
            // No cursor point on the plane means this event is skipped while the drag stays
            // active.
            if (cursor == null) return true;
            var delta = cursor.subtract(dragFrom);
            var base = dragLayout.region(region);
            // World delta is converted to pixel units at 16 per block. On the front, v follows
            // world height; on a horizontal face, v grows away from the station side.
            double u = base.u() + delta.dot(station.right()) * 16;
            double v = base.v() + (face == FurnaceZones.Face.FRONT ? delta.y : -delta.dot(station.side())) * 16;
            drafts[profile] = dragLayout.with(region, base.with(0, u).with(1, v));
            FurnaceLayouts.preview(station.kind(), drafts[profile]);
            saveError = false;
        }
        return true;
    }

    @Override public void release() { slider = -1; dragFrom = null; }

    /**
     * Each notch moves the hovered field by exactly one step in the direction of the scroll sign,
     * whatever the delta's size.
     */
    @Override public boolean scroll(double mx, double my, double delta) {
        if (!open) return false;
        int row = (int) ((ly(my) - ROW_Y) / ROW_H);
        if (inPanel(mx, my) && ly(my) >= ROW_Y && row < fields().length) {
            int field = fields()[row];
            change(field, drafts[profile].region(region).value(field) + Math.signum(delta) * step(field));
        }
        return true;
    }

    @Override public boolean keyPressed(int key) {
        if (!open) {
            // While closed, only key code 71 in developer mode is taken, and it opens the editor.
            if (Settings.developerMode() && key == 71) { open(); return true; }
            return false;
        }
        // While open, every key is consumed; 256 cancels and 257 or 335 saves.
        if (key == 256) cancel(); else if (key == 257 || key == 335) save();
        return true;
    }

    /**
     * Returns null when there is nothing to show.
     */
    List<Component> tooltip(double mx, double my) {
        if (toggle(mx, my)) return List.of(text("open"), TableGridEditor.text("shortcut"));
        return open && tooltipField >= 0 && Scene.clock() - tooltipAt > 0.55 ? List.of(text(FIELDS[tooltipField] + ".tooltip")) : null;
    }

    /**
     * Closed and fully hidden, only the small toggle button is drawn, and only in developer mode.
     */
    void render(GuiGraphicsExtractor g, Font font, float alpha) {
        layout();
        if (!Settings.developerMode() && !visible()) return;
        double[] m = Picking.mouseGui();
        if (!visible()) {
            g.pose().pushMatrix();
            g.pose().translate((float) toggleX, (float) toggleY);
            g.pose().scale(scale, scale);
            glass(g, 30, 28, alpha);
            if (toggle(m[0], m[1])) g.fill(1, 1, 29, 27, color(alpha * .12, 255, 255, 255));
            EditorIcon.draw(g, alpha);
            g.pose().popMatrix();
            return;
        }
        float a = alpha * (float) shown;
        // Skips drawing when the faded alpha is under 8/255, or before any drafts exist.
        if (a * 255 < 8 || drafts == null) return;
        g.pose().pushMatrix();
        g.pose().translate((float) x, (float) y);
        g.pose().scale(scale, scale);
        glass(g, W, H, a);
        g.text(font, text("title"), 10, 10, color(a, 242, 234, 216), false);
        selector(g, font, 29, TableGridEditor.text("profile", profile + 1), a);
        selector(g, font, 55, text(REGIONS[region]), a);
        button(g, font, 9, 81, 162, 18, text(region >= 3 ? "indicators" : advanced ? "basic" : "advanced"), a, advanced && region < 3);
        int[] visibleFields = fields();
        for (int row = 0; row < visibleFields.length; row++) {
            int field = visibleFields[row], rowY = ROW_Y + row * ROW_H;
            double value = drafts[profile].region(region).value(field);
            // Percent fields print as e.g. "100%"; offsets print signed with two decimals, e.g.
            // 1.5 as "+1.50 px".
            String text = percent(field) ? String.format(Locale.ROOT, "%.0f%%", value) : String.format(Locale.ROOT, "%+.2f px", value);
            g.text(font, text(FIELDS[field]), 10, rowY, color(a * .9, 224, 227, 226), false);
            g.text(font, text, W - 10 - font.width(text), rowY, color(a, 103, 211, 231), false);
            // Handle position is the inverse of slide(); out = 1 on -2..2 gives 11 +
            // round(158·0.75) = 130.
            int activeEnd = 11 + (int) Math.round(158 * (value - min(field)) / (max(field) - min(field)));
            g.fill(11, rowY + 15, W - 11, rowY + 17, color(a * .14, 255, 255, 255));
            g.fill(11, rowY + 15, activeEnd, rowY + 17, color(a * .75, 103, 211, 231));
            g.fill(activeEnd - 2, rowY + 12, activeEnd + 2, rowY + 20, color(a, 196, 240, 245));
        }
        g.text(font, text(saveError ? "save_error" : "drag_hint"), 10, 272, color(a * .75, saveError ? 255 : 181, saveError ? 122 : 195, saveError ? 112 : 199), false);
        button(g, font, 9, 290, W - 18, 16, text("reset"), a, false);
        button(g, font, 9, 314, 78, 18, TableGridEditor.text("save"), a, true);
        button(g, font, 93, 314, 78, 18, TableGridEditor.text("cancel"), a, false);
        g.pose().popMatrix();
        // Numbers each of the five zone centres on screen, brightest for the selected region.
        // Points that fail to project or fall under the panel are skipped.
        if (open) for (int i = 0; i < 5; ++i) {
            double[] point = Picking.toGui(station.geometry().center(station.layout, station.pos, station.sideDirection(), i));
            if (point == null || inPanel(point[0], point[1])) continue;
            int sx = (int) point[0], sy = (int) point[1];
            g.fill(sx - 4, sy - 4, sx + 4, sy + 5, color(a * .6, 12, 16, 19));
            g.centeredText(font, Integer.toString(i + 1), sx, sy - 3, color(a * (i == region ? 1 : .45), 196, 240, 245));
        }
    }
    private void selector(GuiGraphicsExtractor g, Font font, int rowY, Component label, float a) { button(g, font, 9, rowY, W - 18, 19, label, a, false); g.text(font, "‹", 15, rowY + 6, color(a, 103, 211, 231), false); g.text(font, "›", W - 20, rowY + 6, color(a, 103, 211, 231), false); }
    private void button(GuiGraphicsExtractor g, Font font, int bx, int by, int bw, int bh, Component label, float a, boolean primary) { double[] m = Picking.mouseGui(); boolean hover = lx(m[0]) >= bx && lx(m[0]) < bx + bw && ly(m[1]) >= by && ly(m[1]) < by + bh; g.fill(bx, by, bx + bw, by + bh, color(a * (primary ? (hover ? .3 : .2) : (hover ? .14 : .07)), 103, 211, 231)); g.text(font, label, bx + (bw - font.width(label)) / 2, by + (bh - 8) / 2, color(a, 224, 238, 238), false); }
    private static void glass(GuiGraphicsExtractor g, int bw, int bh, float a) { g.fill(0, 0, bw, bh, color(a * .85, 12, 16, 19)); g.fill(0, 0, bw, 1, color(a * .55, 103, 211, 231)); g.fill(0, bh - 1, bw, bh, color(a * .25, 103, 211, 231)); g.fill(0, 1, 1, bh - 1, color(a * .18, 103, 211, 231)); g.fill(bw - 1, 1, bw, bh - 1, color(a * .18, 103, 211, 231)); }
    /**
     * Packs ARGB with alpha clamped to 0..255, e.g. a = 0.5 gives alpha 128.
     */
    private static int color(double a, int r, int g, int b) { return Mth.clamp((int) Math.round(a * 255), 0, 255) << 24 | r << 16 | g << 8 | b; }

    /**
     * Outlines all five zones in the world, stronger for the selected one, and fills empty item
     * beds with faded demo items so placement can be judged.
     */
    void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        if (!visible()) return;
        FurnaceAppearance layout = station.geometry();
        int[] accent = {103, 211, 231};
        for (int r = 0; r < 5; ++r) {
            double[] rect = layout.rect(station.layout, r, false);
            var face = layout.face(station.layout, r);
            // The outline floats 0.006 blocks beyond the zone's own out offset so it is not hidden
            // by the surface it marks.
            double out = layout.region(r).out() / 16.0 + .006;
            double thickness = Math.min(.003, (rect[3] - rect[2]) / 3);
            int alpha = (int) (shown * (r == region ? 190 : 65));
            // Four strips along the low-v, high-v, low-u and high-u edges of the rectangle form a
            // hollow frame, with thickness capped by one third of the v extent.
            double[][] strips = {{rect[0], rect[1], rect[2], rect[2] + thickness}, {rect[0], rect[1], rect[3] - thickness, rect[3]}, {rect[0], rect[0] + thickness, rect[2], rect[3]}, {rect[1] - thickness, rect[1], rect[2], rect[3]}};
            for (double[] strip : strips) FurnaceStation.quad(pose, buffers.getBuffer(Fx.HIGHLIGHT), camera, station.pos, station.sideDirection(), face, strip, out, accent, accent, alpha, false);
            // In advanced mode the selected slot zone also shows its measurement rectangle, the
            // rect(..., true) variant, as a faint fill.
            if (r == region && advanced && r < 3) {
                int[] measure = {180, 195, 199};
                FurnaceStation.quad(pose, buffers.getBuffer(Fx.HIGHLIGHT), camera, station.pos, station.sideDirection(), face, layout.rect(station.layout, r, true), out + .001, measure, measure, (int) (shown * 18), false);
            }
        }
        // Demo items only fill empty beds: coal in slot 1, otherwise beef/cooked beef for smokers
        // and raw iron/ingot for the others.
        for (var bed : station.layout.beds) if (ClientFurnaces.item(station.pos, bed.slot()).isEmpty()) {
            var demo = new net.minecraft.world.item.ItemStack(bed.slot() == 1 ? net.minecraft.world.item.Items.COAL : station.kind() == StationKind.SMOKER ? (bed.slot() == 0 ? net.minecraft.world.item.Items.BEEF : net.minecraft.world.item.Items.COOKED_BEEF) : bed.slot() == 0 ? net.minecraft.world.item.Items.RAW_IRON : net.minecraft.world.item.Items.IRON_INGOT);
            var bottom = layout.point(station.layout, station.pos, station.sideDirection(), bed.slot(), (bed.u0() + bed.u1()) / 2.0, bed.floor(), -bed.depth(), true);
            ItemPlacer.render(pose, buffers, camera, demo, bottom, station.sideDirection(), 91 + bed.slot(), .95F * (float) layout.region(bed.slot()).itemScale(), bed.tilt(), light, (float) shown * .45F);
        }
    }
    /**
     * These map panel-local coordinates to screen GUI coordinates, after refreshing positions
     * through layout().
     */
    double[] togglePoint() { layout(); return new double[]{toggleX + 15 * scale, toggleY + 14 * scale}; }
    double[] controlPoint(double px, double py) { layout(); return new double[]{x + px * scale, y + py * scale}; }
    /**
     * Screen point of a row's slider handle for a given value, using the same mapping as the drawn
     * handle.
     */
    double[] sliderPoint(int row, double value) { int field = fields()[row]; return controlPoint(11 + 158 * (value - min(field)) / (max(field) - min(field)), ROW_Y + row * ROW_H + 16); }
}

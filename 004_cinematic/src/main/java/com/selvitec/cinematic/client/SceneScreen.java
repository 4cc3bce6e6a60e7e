/*
 * Draws the UI layer of a running scene and routes its input. Each frame, extractRenderState
 * hit-tests the inventory drawer, eases the expand value toward the hover state, and recomputes
 * the panel geometry with layout. It then draws the station UI, the drawer, hints, the sign field,
 * tooltips and the carried item, reading shared static state from Scene, FreeLook and the current
 * station. The input overrides unpack event objects into raw numbers and pass them through a fixed
 * priority chain: grid editor, text field, recipe book, station, then drawer slot operations sent
 * as container inputs. The static edit helpers reach the field through whichever screen is
 * current.
 */
package com.selvitec.cinematic.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The screen shown during a scene: the station's own UI, an inventory drawer at the top that
 * expands while hovered, control hints, tooltips and a text field for signs.
 */
public final class SceneScreen extends Screen {
    /**
     * Unscaled size of one slot cell. All panel-local coordinates are in these units and are
     * multiplied by scale on screen, so INNER is 9 × 18 = 162.
     */
    private static final int SLOT = 18;
    private static final int PAD = 5;
    private static final int ROW_GAP = 4;
    private static final int INNER = 9 * SLOT;
    private static final int FIELD_W = 170;

    /**
     * Drawer openness from 0 (collapsed) to 1 (expanded), eased each frame. overPanel treats it as
     * open above 0.5, and slotAt hits main rows only above 0.9.
     */
    private double expand;
    private float scale = 1f;
    /**
     * Panel rectangle in screen pixels. layout rewrites it each frame, so input handlers hit-test
     * against the geometry of the last drawn frame.
     */
    private int panelX, panelY, panelW, panelH;

    /** The open text-entry field (signs), over the scene. null = not editing. */
    private @Nullable EditBox field;
    /**
     * Callback for the open field. It is set and cleared together with field, in openField and
     * closeField.
     */
    private @Nullable Consumer<String> commit;

    public SceneScreen() { super(Component.translatable("selvitec.cinematic.scene")); }

    @Override public void tick() { super.tick(); }

    @Override public boolean isPauseScreen() { return false; }

    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
    }

    /**
     * UI fade from 0 to 1. During an intro transition it is fully present. In OUTRO it falls with
     * inOutSine over UI_FADE_OUT seconds. Otherwise it rises with outCubic, reaching outCubic(1)
     * at 0.45 s.
     */
    private static float presence() {
        if (Scene.transition && Scene.phase == Scene.Phase.INTRO) return 1f;
        return Scene.phase == Scene.Phase.OUTRO ? (float) (1 - Anim.inOutSine(Scene.time / Scene.UI_FADE_OUT))
                                       : (float) Anim.outCubic(Scene.time / 0.45);
    }

    /**
     * Only the ACTIVE phase with a station counts as working. Drawer hover, most input and the
     * tooltips are gated on it.
     */
    private static boolean working() { return Scene.phase == Scene.Phase.ACTIVE && Scene.station != null; }

    /**
     * Picks the grid editor from whichever of the four station kinds is active, and returns null
     * for any other station or when there is none. Each call re-reads Scene.station.
     */
    private static LayoutEditor editor() {
        ClientStation s = Scene.station;
        return s instanceof TableStation t ? t.gridEditor
             : s instanceof FurnaceStation f ? f.gridEditor
             : s instanceof SurfaceStation<?> sf ? sf.gridEditor
             : s instanceof SpatialTarget sp ? sp.layoutEditor() : null;
    }

    // ==================== Scene text entry (signs) ====================

    /** Opens a text field over the scene. Enter commits, Escape reverts. */
    public static void edit(String initial, int maxLength, Consumer<String> onCommit) {
        // Acts only when the current screen is a SceneScreen. Otherwise the request is dropped and
        // onCommit never runs.
        if (Minecraft.getInstance().gui.screen() instanceof SceneScreen s) {
            s.openField(initial, maxLength, onCommit);
        }
    }

    /** The field's current text, or null when not editing. */
    public static @Nullable String editing() {
        return Minecraft.getInstance().gui.screen() instanceof SceneScreen s && s.field != null
            ? s.field.getValue() : null;
    }

    /** Overwrite and commit the open field. */
    public static void commitEdit(String text) {
        // Writes the text first, so the saving close hands exactly this text to the callback.
        if (Minecraft.getInstance().gui.screen() instanceof SceneScreen s && s.field != null) {
            s.field.setValue(text);
            s.closeField(true);
        }
    }

    private void openField(String initial, int maxLength, Consumer<String> onCommit) {
        // Created at 0,0. drawField repositions it every frame near the bottom centre.
        EditBox f = new EditBox(font, 0, 0, FIELD_W, 12, Component.translatable("selvitec.cinematic.scene.text"));
        f.setMaxLength(maxLength);
        f.setBordered(false);
        f.setTextColor(0xFFF2EAD8);
        f.setValue(initial);
        f.setFocused(true);
        f.moveCursorToEnd(false);
        // Cursor at the end with the highlight anchored at 0 selects the whole initial text, so
        // the first typed key replaces it.
        f.setHighlightPos(0);
        this.field = f;
        this.commit = onCommit;
    }

    /** Clears the field, then commits its text when asked. */
    private void closeField(boolean save) {
        // Both references are cleared before the callback runs. A callback that opens a new field
        // keeps it, and a nested commitEdit finds no field.
        EditBox f = this.field;
        Consumer<String> c = this.commit;
        this.field = null;
        this.commit = null;
        if (save && f != null && c != null) c.accept(f.getValue());
    }

    private void drawField(GuiGraphicsExtractor g, float a) {
        if (field == null) return;
        // The field is centred 52 px above the bottom. Its dark box spans y−15 to y+14, with a
        // one-pixel gold line on its last row.
        int x = (width - FIELD_W) / 2;
        int y = height - 52;
        g.fill(x - 8, y - 15, x + FIELD_W + 8, y + 14, argb(0.62f * a, 12, 12, 16));
        g.fill(x - 8, y + 13, x + FIELD_W + 8, y + 14, argb(0.45f * a, 255, 224, 122));
        g.text(font, Component.translatable("selvitec.cinematic.scene.text"), x, y - 11,
            argb(0.7f * a, 200, 192, 176), false);
        field.setX(x);
        field.setY(y + 1);
        field.extractWidgetRenderState(g, 0, 0, 0);
    }

    /** Lay out the panel from the current expand + presence. */
    private void layout() {
        // Slot height tracks 6.8% of the screen height, clamped to 0.6–1.25. For example, height
        // 270 gives 270 × 0.068 / 18 ≈ 1.02, and height 480 gives 1.81, clamped to 1.25.
        scale = Mth.clamp(height * 0.068f / SLOT, 0.6f, 1.25f);
        float pres = presence();
        // At scale 1 the panel is (162 + 2 × 5) = 172 px wide.
        panelW = Math.round((INNER + 2 * PAD) * scale);
        // Unscaled height is 28 when collapsed (5 + 18 + 5) and 86 when fully expanded (adding 4 +
        // 54).
        int rowsH = 2 * PAD + SLOT + (int) Math.round(expand * (ROW_GAP + 3 * SLOT));
        panelH = Math.round(rowsH * scale);
        panelX = (width - panelW) / 2;
        // Hidden above the screen while absent; eases in with presence.
        panelY = Math.round(6 - (1f - pres) * (panelH + 10));
    }

    private boolean overPanel(double mx, double my) {
        // The hit area uses the full expanded height once expand passes 0.5, even while panelH is
        // still growing. It reaches from the top of the screen down to 4 px below the panel, and 4
        // px past each side.
        int ph = Math.round((2 * PAD + SLOT + (expand > 0.5 ? ROW_GAP + 3 * SLOT : 0)) * scale);
        return mx >= panelX - 4 && mx <= panelX + panelW + 4
            && my >= 0 && my <= panelY + Math.max(panelH, ph) + 4;
    }

    /** Screen → panel-local slot menu id, -1 outside/collapsed beyond the hotbar row. */
    private int slotAt(double mx, double my) {
        // Undoes the translate, scale and padding. At scale 1 with panelX 100, mx 130 gives lx 25,
        // which is column 1.
        double lx = (mx - panelX) / scale - PAD;
        double ly = (my - panelY) / scale - PAD;
        if (lx < 0 || lx >= INNER) return -1;
        int col = (int) (lx / SLOT);
        // Ids follow the player-inventory menu numbering: hotbar 36–44, main inventory 9–35.
        if (ly >= 0 && ly < SLOT) return 36 + col;                       // hotbar
        double y2 = ly - SLOT - ROW_GAP;
        // For example, ly 40 gives y2 = 40 − 18 − 4 = 18, which is row 1, so the id is 9 + 9 +
        // col.
        if (expand > 0.9 && y2 >= 0 && y2 < 3 * SLOT) {
            return 9 + (int) (y2 / SLOT) * 9 + col;                      // main inv, rows 9–35
        }
        return -1;
    }

    /** Panel menu id → inventory index: hotbar 36–44 maps to 0–8, main rows keep 9–35. */
    private static int inventoryIndex(int menuId) {
        // For example, id 40 maps to inventory index 4, and id 20 stays 20.
        return menuId >= 36 ? menuId - 36 : menuId;
    }

    /** Panel menu id → index of the matching player-inventory slot in the open menu, -1 if none. */
    private static int menuSlot(LocalPlayer p, int menuId) {
        // Searches the currently open menu for the first slot bound to the player's own inventory
        // at that index, so it works for any menu layout.
        int invIndex = inventoryIndex(menuId);
        NonNullList<Slot> slots = p.containerMenu.slots;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).container == p.getInventory() && slots.get(i).getContainerSlot() == invIndex) {
                return i;
            }
        }
        return -1;
    }

    // ==================== Render ====================

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        ClientStation s = Scene.station;
        if (p == null || s == null) return;

        // Stations that return false here get no drawer, and their clicks always go to the
        // station.
        boolean venture = s.showsInventory();
        float free = (float) FreeLook.amount();
        // The drawer is only hoverable while working and not free-looking.
        boolean hover = working() && venture && !FreeLook.looking()
            && overPanel(mx, my);
        // Whether the cursor is over any scene UI.
        Scene.overPanel = hover
            || (s instanceof TableStation ts && ts.recipeBook.over(mx, my))
            || (editor() != null && editor().over(mx, my));
        // Eases toward 1 while hovered and toward 0 otherwise, at rate 13, scaled by the frame
        // time.
        expand = Anim.approach(expand, hover ? 1 : 0, 13, Scene.frameDt);
        // Runs after the expand update, so the drawing and slotAt below use this frame's geometry.
        layout();

        // Working: a ramp from the scene start; otherwise the presence fade. Free-look fades the UI out.
        float working = working() ? (float) Anim.smoother(Scene.time / 0.4) : presence();
        // Free-look subtracts directly. For example, a full working ramp with free = 0.25 gives
        // alpha 0.75.
        float alpha = working * (1f - free);
        int hs = hover ? slotAt(mx, my) : -1;
        // Below 0.01 alpha, the station UI, drawer and hints are skipped entirely.
        if (alpha > 0.01f) {
            s.renderScreen(g, font, alpha);
            if (venture) drawPanel(g, p, hs, alpha);
            drawHints(g, s.hint(), alpha);
        }
        if (free > 0.01f) drawLookHint(g, free);
        if (!FreeLook.looking()) {
            if (working() && Scene.neighbor != null) drawMoveOver(g, mx, my);
            // Leaving the working phase discards an open field without calling its callback.
            if (!working()) closeField(false);
            drawField(g, alpha);
            if (working()) drawTooltip(g, p, s, hs, mx, my);
            ItemStack carried = p.containerMenu.getCarried();
            // The carried stack follows the cursor only when no hand model shows it, the station
            // has no hands override, and the editor is hidden.
            if (working() && !carried.isEmpty() && !Hands.itemInHand()
                    && s.handsOverride() == null && (editor() == null || !editor().visible())) {
                // Cursor item rides above the drawer/tooltip layer.
                g.nextStratum();
                g.item(carried, mx, my);
                g.itemDecorations(font, carried, mx, my);
            }
        }
    }

    // ==================== Panel ====================

    private void drawPanel(GuiGraphicsExtractor g, LocalPlayer p, int hover, float a) {
        int bg = argb(0.46f * a, 12, 12, 16);
        int edge = argb(0.20f * a, 255, 255, 255);
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, bg);
        g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, edge);
        g.fill(panelX, panelY, panelX + 1, panelY + panelH - 1, argb(0.08f * a, 255, 255, 255));
        g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH - 1, argb(0.08f * a, 255, 255, 255));

        // Slots are clipped to the panel and drawn in scaled coordinates from (panelX, panelY).
        g.enableScissor(panelX, Math.max(0, panelY), panelX + panelW, panelY + panelH);

        g.pose().pushMatrix();
        g.pose().translate(panelX, panelY);
        g.pose().scale(scale, scale);
        // The selected hotbar column gets the gold border in drawSlot.
        int sel = p.getInventory().getSelectedSlot();
        for (int col = 0; col < 9; col++) {
            drawSlot(g, p, 36 + col, PAD + col * SLOT, PAD, hover, col == sel, a);
        }
        // Expanded: a divider and the three main inventory rows fade in beneath the hotbar.
        if (expand > 0.02) {
            // Rows and divider fade with an eased version of expand rather than the raw value.
            float slide = (float) Anim.smoother(expand);
            g.fill(PAD + 2, PAD + SLOT + ROW_GAP / 2, PAD + INNER - 2, PAD + SLOT + ROW_GAP / 2 + 1,
                argb(0.12f * a * slide, 255, 255, 255));
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    drawSlot(g, p, 9 + row * 9 + col, PAD + col * SLOT,
                        PAD + SLOT + ROW_GAP + row * SLOT,
                        hover, false, a * slide);
                }
            }
        } else {
            // Collapsed: a quiet center tick below the hotbar.
            int cx = PAD + INNER / 2;
            // Centre x is 5 + 81 = 86, so the tick is 18 px wide, on the divider's row.
            g.fill(cx - 9, PAD + SLOT + ROW_GAP / 2, cx + 9, PAD + SLOT + ROW_GAP / 2 + 1,
                argb(0.35f * a, 255, 255, 255));
        }
        g.pose().popMatrix();
        g.disableScissor();
    }

    private void drawSlot(GuiGraphicsExtractor g, LocalPlayer p, int menuId, int x, int y,
                          int hover, boolean selected, float a) {
        g.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, argb(0.13f * a, 255, 255, 255));
        if (selected) {
            int c = argb(0.75f * a, 255, 226, 150);
            g.fill(x, y, x + SLOT, y + 1, c);
            g.fill(x, y + SLOT - 1, x + SLOT, y + SLOT, c);
            g.fill(x, y, x + 1, y + SLOT, c);
            g.fill(x + SLOT - 1, y, x + SLOT, y + SLOT, c);
        }
        // Hover highlight is matched by menu id, so both hotbar ids 36–44 and main ids 9–35 light
        // up.
        if (menuId == hover) g.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, argb(0.35f * a, 255, 255, 255));
        // Items are skipped until the row fade passes 0.35, so they appear only once the cells are
        // fairly visible.
        if (a <= 0.35f) return;
        ItemStack stack = p.getInventory().getItem(inventoryIndex(menuId));
        double sx = panelX + (x + SLOT / 2) * scale, sy = panelY + (y + SLOT / 2) * scale;
        if (sy >= Math.max(0, panelY) && sy < panelY + panelH) {
        }
        // Item + decorations queue in the slot's own layer.
        g.item(stack, x + 1, y + 1);
        g.itemDecorations(font, stack, x + 1, y + 1);
    }

    private void drawHints(GuiGraphicsExtractor g, Component hint, float a) {
        if (!Settings.controlHints()) return;
        // Outside working, the hint stays at 0.45. While working, 0.55 is taken off, scaled by
        // smoother((time − 7) / 2), whose argument reaches 1 at 9 s.
        double fade = working() ? 1.0 - 0.55 * Anim.smoother((Scene.time - 7.0) / 2.0) : 0.45;
        // Text alpha peaks at 200. Anything under 8 is not drawn.
        int ai = (int) (a * fade * 200);
        if (ai < 8) return;
        int w = font.width(hint);
        // Only shrinks, never enlarges: the hint is fitted into the screen width minus 24 px.
        float s = Math.min(1f, (width - 24f) / w);
        g.pose().pushMatrix();
        // Moves the origin to the bottom centre, raised by 6 + 11·s, so the scaled line ends just
        // above the edge.
        g.pose().translate(width / 2f, height - 6f - 11f * s);
        g.pose().scale(s, s);
        // Black backing at 45% of the text alpha, padded 6 px each side.
        g.fill(-w / 2 - 6, -4, w / 2 + 6, 11, ((int) (ai * 0.45)) << 24);
        g.text(font, hint, -w / 2, 0, (ai << 24) | 0xF2EAD8, false);
        g.pose().popMatrix();
    }

    private void drawLookHint(GuiGraphicsExtractor g, float a) {
        Component hint = FreeLook.hint();
        int ai = Math.round(a * 190);
        if (ai < 8) return;
        int w = font.width(hint);
        // The offset is proportional to height. For example, height 400 gives round(18.7) = 19, so
        // y = 400 − 19 − 14 = 367.
        int y = height - (int) Math.round(height * 0.085 * 0.55) - 14;
        g.fill(width / 2 - w / 2 - 6, y - 3, width / 2 + w / 2 + 6, y + 11, ((int) (ai * 0.45)) << 24);
        g.text(font, hint, width / 2 - w / 2, y, (ai << 24) | 0xF2EAD8, false);
    }

    private void drawMoveOver(GuiGraphicsExtractor g, int mx, int my) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || Scene.neighbor == null) return;
        Component name = mc.level.getBlockState(Scene.neighbor).getBlock().getName();
        Component how = Component.translatable("selvitec.cinematic.move_over");
        int nameW = font.width(name);
        int hint = font.width(how);
        // Total width is the name, 9 px for the dot gap, the hint, and 6 px padding on each side.
        int w = nameW + 9 + hint + 12;
        int h = 13;
        // Offset 10 px from the cursor, but pushed back to stay 2 px inside the right and bottom
        // edges.
        int x = Math.min(mx + 10, width - w - 2);
        int y = Math.min(my + 10, height - h - 2);
        g.nextStratum();
        g.fill(x, y, x + w, y + h, argb(0.62f, 12, 12, 16));
        g.fill(x, y + h - 1, x + w, y + h, argb(0.5f, 255, 226, 150));
        g.text(font, name, x + 6, y + 3, 0xFFFFE2A0, false);
        g.text(font, "·", x + 6 + nameW + 2, y + 3, 0xFF8A8478, false);
        g.text(font, how, x + 6 + nameW + 9, y + 3, 0xFFF2EAD8, false);
    }

    private void drawTooltip(GuiGraphicsExtractor g, LocalPlayer p, ClientStation s,
                             int hoverSlot, int mx, int my) {
        ItemStack carried = p.containerMenu.getCarried();
        // Over a drawer slot, the item tooltip shows only with an empty cursor and a non-empty
        // slot. Elsewhere the station supplies lines for the carried stack.
        if (hoverSlot >= 0) {
            ItemStack stack = p.getInventory().getItem(inventoryIndex(hoverSlot));
            if (carried.isEmpty() && !stack.isEmpty()) {
                g.setTooltipForNextFrame(font, stack, mx, my);
            }
        } else {
            List<Component> tip = s.tooltip(carried);
            if (tip != null && !tip.isEmpty()) {
                // While the editor is editing, long lines wrap to a limited width.
                List<FormattedCharSequence> seq = new ArrayList<>(tip.size());
                for (Component line : tip) {
                    if (editor() != null && editor().editing()) {
                        // Wrap width is 210 px or half the screen, whichever is smaller.
                        seq.addAll(font.split(line, Math.min(210, width / 2)));
                    } else {
                        seq.add(line.getVisualOrderText());
                    }
                }
                g.setTooltipForNextFrame(font, seq, mx, my);
            }
        }
    }

    private static int argb(float a, int r, int g, int b) {
        // Alpha is clamped to 0–255, but r, g and b are not masked and must already be in 0–255.
        // For example, argb(0.5, 255, 226, 150) rounds 127.5 to 128, giving 0x80FFE296.
        int ai = Mth.clamp(Math.round(a * 255f), 0, 255);
        return (ai << 24) | (r << 16) | (g << 8) | b;
    }

    // ==================== Input ====================

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Each event adapter unpacks the event into raw numbers for the private overloads below.
        return mouseClicked(event.x(), event.y(), event.buttonInfo().button());
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // The key code is always passed as 0 here.
        return charTyped(event.codepoint(), 0);
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return mouseDragged(event.x(), event.y(), event.buttonInfo().button(), dx, dy);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return mouseReleased(event.x(), event.y(), event.buttonInfo().button());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return keyPressed(event.key(), event.keycode(), event.modifiers());
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        return keyReleased(event.key(), event.keycode(), event.modifiers());
    }

    private boolean mouseClicked(double mx, double my, int button) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Every early exit still returns true, so no click ever reaches the base Screen handling.
        if (p == null || mc.gameMode == null) return true;
        // Only left (0) and right (1) buttons are handled.
        if (button != 0 && button != 1) return true;
        if (!working() || FreeLook.looking()) return true;
        // The grid editor is captured input: its clicks must never fall through to the
        // station or the inventory panel behind it.
        if (editor() != null && editor().click(mx, my, button)) return true;
        // While the field is open, clicks never reach the recipe book, the station or the drawer.
        if (field != null) {
            // Clicking the field moves the cursor; anywhere else commits it.
            if (!field.mouseClicked(new MouseButtonEvent(mx, my,
                    new MouseButtonInfo(button, 0)), false)) {
                closeField(true);
            }
            return true;
        }
        if (Scene.station instanceof TableStation ts && ts.recipeBook.click(mx, my, button)) {
            // The click went to the book: the station must not read it as a held mouse button.
            ts.release(button);
            return true;
        }

        // A right click with a neighbour moves to it. Any other click goes to the station with the
        // Shift state.
        if (!Scene.station.showsInventory() || !overPanel(mx, my)) {
            // Outside the drawer, clicks are station-local instead of slot operations.
            if (button == 1 && Scene.neighbor != null) Scene.moveOver();
            else Scene.station.click(button, Minecraft.getInstance().hasShiftDown());
            return true;
        }
        int hs = slotAt(mx, my);
        // The slot id is turned into an index in the open menu. If nothing is hovered or the menu
        // has no such slot, the click is ignored.
        int invIndex = hs >= 0 ? menuSlot(p, hs) : -1;
        if (invIndex >= 0) {
            // The mouse button becomes the container-input button: Shift quick-moves, otherwise
            // the item is picked up or placed.
            mc.gameMode.handleContainerInput(p.containerMenu.containerId, invIndex, button,
                Minecraft.getInstance().hasShiftDown() ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, p);
        }
        return true;
    }

    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // Free-look takes the wheel first, and every scroll is consumed.
        if (FreeLook.looking()) { FreeLook.scroll(scrollY); return true; }
        if (working() && editor() != null && editor().scroll(mx, my, scrollY)) return true;
        if (working() && Scene.station instanceof TableStation ts
                && ts.recipeBook.scroll(mx, my, scrollY)) return true;
        // Over the drawer the wheel is swallowed.
        if (working() && (!Scene.station.showsInventory() || !overPanel(mx, my))) {
            Scene.station.scroll(scrollY);
        }
        return true;
    }

    private boolean charTyped(int emitted, int keyCode) {
        // The editor swallows typed characters while editing.
        if (working() && editor() != null && editor().editing()) return true;
        // The recipe book gets typed characters before the field or the screen; it takes 16-bit ones.
        if (working() && Scene.station instanceof TableStation ts && Character.isBmpCodePoint(emitted)
                && ts.recipeBook.charTyped((char) emitted, keyCode)) return true;
        // With no field open, characters fall to the base Screen.
        return field != null
            ? field.charTyped(new CharacterEvent(emitted))
            : (super.charTyped(new CharacterEvent(emitted)));
    }

    private boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (FreeLook.looking()) return true;
        if (working() && editor() != null && editor().drag(mx, my, button)) return true;
        // While the cursor is over the book, drags never reach the station.
        if (working() && Scene.station instanceof TableStation ts && ts.recipeBook.over(mx, my)) {
            // A held mouse button must not leak into the station while over the book.
            ts.release(button);
            return true;
        }
        if (working()) Scene.station.drag(button);
        return true;
    }

    private boolean mouseReleased(double mx, double my, int button) {
        // The editor and the station hear every release.
        if (editor() != null) editor().release();
        if (Scene.station != null) Scene.station.release(button);
        return true;
    }

    private boolean keyPressed(int key, int scan, int mods) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        Options opt = mc.options;
        // During intro and outro, every key is consumed, Escape included.
        if (!working()) return true; // animation input lock
        // While the editor is editing, it takes every key, ahead of free-look and bindings.
        if (editor() != null && editor().editing()) { editor().keyPressed(key); return true; }
        // Free-look keys are ignored while the field is open, so typing can't trigger them.
        if (field == null && FreeLook.keyPressed(key, scan)) return true;

        // In free-look, all other keys are swallowed.
        if (FreeLook.looking()) {
            // Free-look owns the input: Escape, inventory and movement keys stop it.
            if (key == GLFW.GLFW_KEY_ESCAPE || opt.keyInventory.matches(new KeyEvent(key, scan, 0))
                    || opt.keyUp.matches(new KeyEvent(key, scan, 0))
                    || opt.keyDown.matches(new KeyEvent(key, scan, 0))
                    || opt.keyLeft.matches(new KeyEvent(key, scan, 0))
                    || opt.keyRight.matches(new KeyEvent(key, scan, 0))
                    || opt.keyJump.matches(new KeyEvent(key, scan, 0))) FreeLook.stop();
            return true;
        }
        // Escape discards the field text, Enter commits it, and other keys edit it. The scene is
        // not left.
        if (field != null) {
            // Escape reverts; Enter commits; other keys edit the text.
            if (key == GLFW.GLFW_KEY_ESCAPE) closeField(false);
            else if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) closeField(true);
            else field.keyPressed(new KeyEvent(key, scan, mods));
            return true;
        }
        // After the field, keys go in order to the recipe book, the editor, the station, and then
        // the leave keys.
        if (Scene.station instanceof TableStation ts && ts.recipeBook.keyPressed(key, scan, mods)) return true;
        if (editor() != null && editor().keyPressed(key)) return true;
        if (Scene.station.keyPressed(key)) return true;

        // Escape, inventory and movement keys leave the scene.
        if (key == GLFW.GLFW_KEY_ESCAPE || opt.keyInventory.matches(new KeyEvent(key, scan, 0))
                || opt.keyUp.matches(new KeyEvent(key, scan, 0))
                || opt.keyDown.matches(new KeyEvent(key, scan, 0))
                || opt.keyLeft.matches(new KeyEvent(key, scan, 0))
                || opt.keyRight.matches(new KeyEvent(key, scan, 0))
                || opt.keyJump.matches(new KeyEvent(key, scan, 0))) {
            Scene.leave();
            return true;
        }

        // Hotbar keys over the panel swap the hovered slot's item with that hotbar slot;
        // the drop key throws from the hovered slot.
        if (p != null && mc.gameMode != null) {
            // Key events carry no cursor, so the GUI-space cursor is read here as an x, y pair.
            double[] c = Picking.mouseGui();
            int invIdx = Scene.station.showsInventory() && overPanel(c[0], c[1])
                ? menuSlot(p, slotAt(c[0], c[1])) : -1;
            if (invIdx >= 0) {
                for (int i = 0; i < 9; i++) {
                    // Hotbar key i swaps the hovered slot with hotbar slot i.
                    if (opt.keyHotbarSlots[i].matches(new KeyEvent(key, scan, 0))) {
                        mc.gameMode.handleContainerInput(p.containerMenu.containerId, invIdx, i,
                            ContainerInput.SWAP, p);
                        return true;
                    }
                }
                if (opt.keyDrop.matches(new KeyEvent(key, scan, 0))) {
                    mc.gameMode.handleContainerInput(p.containerMenu.containerId, invIdx,
                        Minecraft.getInstance().hasControlDown() ? 1 : 0, ContainerInput.THROW, p);
                    return true;
                }
            }
        }

        // Unhandled keys fall to the base Screen handling.
        return super.keyPressed(new KeyEvent(key, scan, mods));
    }

    private boolean keyReleased(int key, int scan, int mods) {
        // Free-look sees every release first.
        if (FreeLook.keyReleased(key, scan)) return true;
        return super.keyReleased(new KeyEvent(key, scan, mods));
    }

    /**
     * Any close of this screen leaves the scene.
     */
    public void onClose() { Scene.leave(); }
}

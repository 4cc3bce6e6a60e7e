/*
 * A three-tab container screen that edits a bench's door settings. Each widget sends a
 * BenchSetting packet carrying a field number, a value and a code string. Every container tick,
 * refresh reads the menu's synced data back into the widgets: fields 0 to 5 are settings, and 6 to
 * 8 are the code's length and two numeric halves. While refresh writes to widgets, the refreshing
 * flag keeps their callbacks from sending the values back. The static lastTab keeps the chosen tab
 * across rebuilds. init builds every widget before showTab hides the other tabs' widgets and
 * refresh(true) loads the synced values.
 */
package com.selvitec.client.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.door.CraftedMovement;
import com.selvitec.door.DoorNetwork;
import com.selvitec.door.DoorSound;
import com.selvitec.door.RedstoneMode;
import com.selvitec.door.bench.DoorwrightBenchMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The Doorwright bench, three tabs:
 * <ul>
 *   <li><b>Design</b> — movement, timing, and the switches.</li>
 *   <li><b>Materials</b> — the frame and leaf slots, and the choice between making and resetting.</li>
 *   <li><b>Code</b> — the keypad code the door is made with.</li>
 * </ul>
 */
public class DoorwrightBenchScreen extends AbstractContainerScreen<DoorwrightBenchMenu> {

    /**
     * A 128x128 sheet whose 64x64 cells are drawn shrunk to 16x16 tab icons.
     */
    private static final Identifier TABS =
            SelvitecMaxMod.id("textures/gui/doorwright_tabs.png");
    /**
     * Prefix for every translation key on this screen.
     */
    private static final String G = "gui.selvitec.doorwright.";

    /** Survives the screen being rebuilt, so resizing the window does not dump you on the first tab. */
    private static int lastTab = 0;

    /**
     * Widgets of each tab; showTab switches their visibility together.
     */
    private final List<AbstractWidget> properties = new ArrayList<>();
    private final List<AbstractWidget> materials  = new ArrayList<>();
    private final List<AbstractWidget> code       = new ArrayList<>();

    private CycleButton<CraftedMovement> movement;
    private EditBox opening, autoClose;
    private CycleButton<Boolean> doubleDoor, proximity;
    private CycleButton<RedstoneMode> redstone;
    private CycleButton<DoorSound> sound;
    private Button make, reset;
    private Button press;

    /** Makes our own writes ignore the echo of the server's state. */
    private boolean refreshing;

    public DoorwrightBenchScreen(DoorwrightBenchMenu menu, Inventory inventory, Component title) {
        // The panel is 242 wide and 224 tall.
        super(menu, inventory, title, 242, 224);
        this.inventoryLabelX = 41;
        this.inventoryLabelY = 132;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again when the window is resized, so the lists are emptied to drop the
        // previous build's widgets.
        properties.clear(); materials.clear(); code.clear();
        int x = leftPos, y = topPos;
        // For example, leftPos + 242 - 8 - 100 puts the column 134 pixels in from the panel's left
        // edge.
        int bx = x + imageWidth - 8 - 100;   // right-hand button column

        /* ---- Design tab --------------------------------------------------------------- */
        movement = addRenderableWidget(CycleButton.builder(
                        (CraftedMovement m) -> Component.translatable(m.translationKey()),
                        CraftedMovement.ROTATING_DOOR)
                .withValues(CraftedMovement.values()).displayOnlyValue()
                .create(bx, y + 16, 100, 12, Component.translatable(G + "movement"),
                        (b, v) -> send(0, v.ordinal())));

        // Sends as field 2; four characters keep the value at most 9999.
        opening = addRenderableWidget(new EditBox(font, bx + 60, y + 29, 40, 12,
                Component.translatable(G + "opening_ticks")));
        opening.setMaxLength(4);
        opening.setResponder(s -> number(s, 2));
        // Sends as field 3, with the same limits as the opening box.
        autoClose = addRenderableWidget(new EditBox(font, bx + 60, y + 42, 40, 12,
                Component.translatable(G + "auto_close")));
        autoClose.setMaxLength(4);
        autoClose.setResponder(s -> number(s, 3));

        // The starting values only last until refresh(true) loads the synced flags.
        doubleDoor = addRenderableWidget(CycleButton.onOffBuilder(true).displayOnlyValue()
                .create(bx + 60, y + 55, 40, 12, Component.translatable(G + "double_door"),
                        (b, v) -> sendFlags()));
        proximity = addRenderableWidget(CycleButton.onOffBuilder(false).displayOnlyValue()
                .create(bx + 60, y + 68, 40, 12, Component.translatable(G + "proximity"),
                        (b, v) -> sendFlags()));

        // Sends the chosen mode's ordinal as field 4.
        redstone = addRenderableWidget(CycleButton.builder(
                        (RedstoneMode m) -> Component.translatable(G + "redstone."
                                + m.name().toLowerCase(Locale.ROOT)), RedstoneMode.STANDARD)
                .withValues(RedstoneMode.values()).displayOnlyValue()
                .create(bx, y + 81, 100, 12, Component.translatable(G + "redstone"),
                        (b, v) -> send(4, v.ordinal())));
        // Only sounds marked selectable are offered, but the full enum's ordinal is sent as field
        // 1.
        sound = addRenderableWidget(CycleButton.builder(
                        (DoorSound s) -> Component.translatable(G + "sound." + s.id()), DoorSound.WOODEN_DOOR)
                .withValues(Arrays.stream(DoorSound.values()).filter(DoorSound::selectable).toList())
                .displayOnlyValue()
                .create(bx, y + 94, 100, 12, Component.translatable(G + "sound"),
                        (b, v) -> send(1, v.ordinal())));
        properties.addAll(List.of(movement, opening, autoClose, doubleDoor, proximity,
                redstone, sound));

        /* ---- Materials tab ----------------------------------------------------------- */
        make = addRenderableWidget(Button.builder(Component.translatable(G + "mode.make"),
                        b -> setEdit(false)).bounds(x + 40, y + 16, 70, 14).build());
        // Make requests edit mode off and Reset requests it on; both go through setEdit.
        reset = addRenderableWidget(Button.builder(Component.translatable(G + "mode.reset"),
                        b -> setEdit(true)).bounds(x + 132, y + 16, 70, 14).build());
        materials.addAll(List.of(make, reset));

        /* ---- Code tab ---------------------------------------------------------------- */
        int keysX = x + (imageWidth - 68) / 2;
        // A 3x3 grid: digit 5 is in column (5-1)%3 = 1 and row (5-1)/3 = 1, so at keysX+24, y+57.
        for (int i = 1; i <= 9; i++) {
            final String d = Integer.toString(i);
            code.add(addRenderableWidget(Button.builder(Component.literal(d), b -> typeCode(d))
                    .bounds(keysX + ((i - 1) % 3) * 24, y + 42 + ((i - 1) / 3) * 15, 20, 14).build()));
        }
        // Clear sends an empty code at once, so the bench's stored code is wiped.
        code.add(addRenderableWidget(Button.builder(Component.literal("C"), b -> sendCode(""))
                .bounds(keysX, y + 87, 20, 14).build()));
        code.add(addRenderableWidget(Button.builder(Component.literal("0"), b -> typeCode("0"))
                .bounds(keysX + 24, y + 87, 20, 14).build()));

        /* ---- The press --------------------------------------------------------------- */
        press = addRenderableWidget(Button.builder(Component.translatable(G + "make"),
                        b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(x + 66, y + 114, 100, 16).build());

        // showTab comes before refresh, so only the remembered tab's widgets are visible from the
        // first frame.
        showTab(lastTab);
        // Forced, so both edit boxes are filled even if one already has focus.
        refresh(true);
    }

    /* ========================================================================== tabs */

    /** Tab size and count. */
    private static final int TAB_W = 28, TAB_H = 26, TAB_COUNT = 3;

    public void selectTab(int tab) {
        showTab(tab);
    }

    /** Shows only the widgets of the given tab and tells the menu which one is open. */
    private void showTab(int tab) {
        // menu.tab is set as well, so the menu knows which tab is open.
        lastTab = tab;
        menu.tab = tab;
        properties.forEach(w -> w.visible = tab == 0);
        materials.forEach(w -> w.visible = tab == 1);
        code.forEach(w -> w.visible = tab == 2);
    }

    /**
     * Tabs are stacked 28 pixels apart from topPos+12; with a height of 26, this leaves a 2-pixel
     * gap between tabs.
     */
    private int tabY(int i) { return topPos + 12 + i * 28; }

    private void send(int field, int value) {
        // The code string is empty here; only sendCode fills it.
        if (!refreshing) ClientPlayNetworking.send(new DoorNetwork.BenchSetting(field, value, ""));
    }

    /** The switches share one setting that carries every flag. */
    private void sendFlags() {
        // Bit 0 is the double door, bit 1 proximity and bit 2 edit mode. For example, double door
        // on and proximity off while making gives 1.
        int value = (doubleDoor.getValue() ? 1 : 0) | (proximity.getValue() ? 2 : 0)
                | (menu.editMode() ? 4 : 0);
        send(5, value);
    }

    /** Switches between making and resetting, keeping the other flags. */
    private void setEdit(boolean editing) {
        // This builds the same word as sendFlags, but with the requested edit bit. For example,
        // Reset with both switches on sends 7.
        int value = (doubleDoor.getValue() ? 1 : 0) | (proximity.getValue() ? 2 : 0)
                | (editing ? 4 : 0);
        send(5, value);
    }

    private void number(String text, int field) {
        // This skips the writes refresh makes, so synced values are not echoed back.
        if (refreshing) return;
        String digits = text.replaceAll("[^0-9]", "");
        // A box holding "12a" is rewritten to "12". Setting the value calls this responder again
        // with the clean text, and that call sends it.
        if (!digits.equals(text)) {            // digits only
            EditBox box = field == 2 ? opening : autoClose;
            box.setValue(digits);
            return;
        }
        // An emptied box sends nothing, and the server keeps its previous value.
        if (!digits.isEmpty()) send(field, Integer.parseInt(digits));
    }

    /* ========================================================================== code */

    /** The code the bench is storing, rebuilt from its synced length and two numeric halves. */
    private String benchCode() {
        // Data slot 6 holds the code length; zero or less means no code.
        int length = menu.get(6);
        if (length <= 0) return "";
        /* The last three digits come from one value, any earlier ones from another. */
        int lowDigits = Math.min(3, length);
        // For example, length 5 with slot 7 = 12 and slot 8 = 7 gives "12" + "007" = "12007". The
        // zero padding keeps leading zeros in each half.
        String low = String.format(Locale.ROOT, "%0" + lowDigits + "d",
                menu.get(8));
        String high = length > 3 ? String.format(Locale.ROOT, "%0" + (length - 3) + "d",
                menu.get(7)) : "";
        return high + low;
    }

    private void typeCode(String digit) {
        // Digits are appended to the code the server holds, not to a local copy, and no code goes
        // beyond six digits.
        String now = benchCode();
        if (now.length() < 6) sendCode(now + digit);
    }

    /* ========================================================================== readback */

    private void sendCode(String code) { ClientPlayNetworking.send(new DoorNetwork.BenchSetting(9, 0, code)); }

    /** Applies the synced values; unless forced, never over a field the player is typing in. */
    private void refresh(boolean force) {
        // The finally block clears the flag even if a widget update throws, so later sends are not
        // blocked.
        refreshing = true;
        try {
            CraftedMovement[] mv = CraftedMovement.values();
            // Synced ordinals are clamped to the enum's range; for example, -1 becomes the first
            // value and an oversized value becomes the last.
            movement.setValue(mv[Math.max(0, Math.min(mv.length - 1, menu.get(0)))]);
            DoorSound[] snd = DoorSound.values();
            sound.setValue(snd[Math.max(0, Math.min(snd.length - 1, menu.get(1)))]);
            RedstoneMode[] rs = RedstoneMode.values();
            redstone.setValue(rs[Math.max(0, Math.min(rs.length - 1, menu.get(4)))]);
            int flags = menu.get(5);
            doubleDoor.setValue((flags & 1) != 0);
            proximity.setValue((flags & 2) != 0);

            // Unless forced, a focused box is left alone, so the player's typing is not
            // overwritten every tick.
            if (force || !opening.isFocused())
                set(opening, Integer.toString(menu.get(2)));
            if (force || !autoClose.isFocused())
                set(autoClose, Integer.toString(menu.get(3)));

            /* The current mode's button is inactive; the press is relabelled to match. */
            boolean editing = menu.editMode();
            // The active button is the one that switches to the other mode: Make while resetting,
            // and Reset while making.
            make.active = editing;
            reset.active = !editing;
            press.setMessage(Component.translatable(G + (editing ? "reset" : "make")));
        } finally {
            refreshing = false;
        }
    }

    private void set(EditBox box, String value) {
        // This writes only on a change, so an unchanged box does not have its value reset every
        // tick.
        if (!box.getValue().equals(value)) box.setValue(value);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        /* Picks up the values synced from the server. */
        refresh(false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        /* A click on a tab switches to it. */
        for (int i = 0; i < TAB_COUNT; i++) {
            // Tabs start 26 pixels left of the panel, overlapping its edge by 2 pixels.
            int tx = leftPos - TAB_W + 2, ty = tabY(i);
            if (event.x() >= tx && event.x() < tx + TAB_W && event.y() >= ty && event.y() < ty + TAB_H) {
                showTab(i);
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /* ========================================================================== drawing */

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos;

        /* The selected tab is drawn a little wider. */
        for (int i = 0; i < TAB_COUNT; i++) {
            int ty = tabY(i);
            // The selected tab is 30 wide instead of 28, so it reaches further into the panel's
            // edge.
            BenchPanels.panel(g, x - TAB_W + 2, ty, i == lastTab ? TAB_W + 2 : TAB_W, TAB_H);
            // Tab 0 uses the cell at (0,0), tab 1 the cell at (64,0) and tab 2 the cell at (0,64).
            int u = i == 1 ? 64 : 0, v = i == 2 ? 64 : 0;
            g.blit(RenderPipelines.GUI_TEXTURED, TABS, x - TAB_W + 7, ty + 5,
                    u, v, 16, 16, 64, 64, 128, 128);
        }

        BenchPanels.panel(g, x, y, imageWidth, imageHeight);
        for (Slot slot : menu.slots) {
            // Frames are drawn only for slots the menu reports as active.
            if (!slot.isActive()) continue;        // inactive slots get no frame
            BenchPanels.slot(g, x + slot.x, y + slot.y);
        }

        if (lastTab == 2) {
            // A 72-wide read-out centred on the panel. Unlit "888888" is drawn first, then the
            // stored code is padded on the left with spaces so it sits right-aligned over the last
            // segments.
            int dw = 72, dx = x + (imageWidth - dw) / 2;
            g.fill(dx, y + 18, dx + dw, y + 38, 0xFF191919);
            int digitsX = dx + (dw - SevenSegment.width(6, 1)) / 2 + 1;
            SevenSegment.draw(g, "888888", digitsX, y + 22, 1, 0xFF003300);
            String c = benchCode();
            SevenSegment.draw(g, " ".repeat(6 - c.length()) + c, digitsX, y + 22, 1, 0xFF00CC00);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractLabels(g, mouseX, mouseY);
        final int DARK = 0xFF404040;
        // Label rows are 13 pixels apart, two below each Design widget row, so each label lines up
        // with its control.
        if      (lastTab == 0) {
            String[] keys = {"movement", "opening_ticks", "auto_close", "double_door", "proximity",
                    "redstone", "sound"};
            for (int i = 0; i < keys.length; i++)
                g.text(font, Component.translatable(G + keys[i]), 8, 18 + i * 13, DARK, false);
        } else if (lastTab == 1) {
            // In edit mode a single slot label replaces the three material labels.
            if (menu.editMode())
                g.text(font, Component.translatable(G + "edit_slot"), 8, 58, DARK, false);
            else {
                g.text(font, Component.translatable(G + "frame"), 8, 40, DARK, false);
                g.text(font, Component.translatable(G + "top"),    8, 58, DARK, false);
                g.text(font, Component.translatable(G + "bottom"), 8, 76, DARK, false);
            }
        } else {
            Component hint = Component.translatable(G + "code.hint");
            // The hint is centred horizontally on the panel, just under the keypad.
            g.text(font, hint, (imageWidth - font.width(hint)) / 2, 104, DARK, false);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // Tooltips are drawn last, so they sit over the panel and the widgets.
        extractTooltip(g, mouseX, mouseY);
    }
}

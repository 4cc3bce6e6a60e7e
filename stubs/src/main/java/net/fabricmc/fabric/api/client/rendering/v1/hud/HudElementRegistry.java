// Stand-in for Fabric's HudElementRegistry: the mods' HUD elements in draw order, placed relative to the game's own; drawHud draws them all.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import java.util.ArrayList;
import java.util.List;

public final class HudElementRegistry {
    private record Entry(Identifier id, HudElement element) {
    }

    /** Element ids in draw order, starting with the game's own (which draw nothing here). */
    private static final List<Entry> ELEMENTS = new ArrayList<>();

    static {
        for (Identifier id : List.of(VanillaHudElements.MISC_OVERLAYS, VanillaHudElements.CROSSHAIR, VanillaHudElements.HOTBAR,
                VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR, VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR, VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.STATUS_EFFECTS, VanillaHudElements.BOSS_BAR,
                VanillaHudElements.SCOREBOARD, VanillaHudElements.OVERLAY_MESSAGE, VanillaHudElements.TITLE_AND_SUBTITLE,
                VanillaHudElements.CHAT, VanillaHudElements.PLAYER_LIST, VanillaHudElements.SUBTITLES)) {
            ELEMENTS.add(new Entry(id, (graphics, delta) -> {
            }));
        }
    }

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.add(new Entry(id, element));
    }

    public static void addFirst(Identifier id, HudElement element) {
        ELEMENTS.add(0, new Entry(id, element));
    }

    public static void attachElementAfter(Identifier after, Identifier id, HudElement element) {
        ELEMENTS.add(indexOf(after) + 1, new Entry(id, element));
    }

    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        ELEMENTS.add(indexOf(before), new Entry(id, element));
    }

    private static int indexOf(Identifier id) {
        for (int i = 0; i < ELEMENTS.size(); i++) {
            if (ELEMENTS.get(i).id().equals(id)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No HUD element " + id);
    }

    /** Draws every element in order, as the game does each frame. */
    public static void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (Entry entry : List.copyOf(ELEMENTS)) {
            entry.element().extractRenderState(graphics, deltaTracker);
        }
    }

    /** Swaps an element for what the replacer makes of it (the replacer gets the current one). */
    public static void replaceElement(Identifier id, java.util.function.Function<HudElement, HudElement> replacer) {
        int index = indexOf(id);
        HudElement replaced = replacer.apply(ELEMENTS.get(index).element());
        ELEMENTS.set(index, new Entry(id, replaced));
    }

    /** Takes an element out; false if there was none with that id. */
    public static boolean removeElement(Identifier id) {
        return ELEMENTS.removeIf(e -> e.id().equals(id));
    }
}

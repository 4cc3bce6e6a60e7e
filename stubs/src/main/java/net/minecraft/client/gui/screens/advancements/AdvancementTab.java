// Stand-in for Minecraft's AdvancementTab: one tree of advancements in the advancements screen, with its scroll.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementHolder;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdvancementTab {
    private final Map<AdvancementHolder, AdvancementWidget> widgets = new LinkedHashMap<>();
    private double scrollX;
    private double scrollY;

    public void addAdvancement(AdvancementHolder advancement, int x, int y) {
        widgets.put(advancement, new AdvancementWidget(this, advancement, x, y));
    }

    public AdvancementWidget getWidget(AdvancementHolder advancement) {
        return widgets.get(advancement);
    }

    /**
     * Unlike the game's tab, this stub adds the deltas freely and never clamps the scroll to the
     * tree's bounds.
     */
    public void scroll(double dx, double dy) {
        scrollX += dx;
        scrollY += dy;
    }
}

// Stand-in for Minecraft's AdvancementWidget: one advancement's frame in an advancements tab, at its place in the tree.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.advancements.AdvancementHolder;

public class AdvancementWidget {
    private static final int FRAME = 26;
    private final AdvancementTab tab;
    private final AdvancementHolder advancement;
    private final int x;
    private final int y;

    public AdvancementWidget(AdvancementTab tab, AdvancementHolder advancement, int x, int y) {
        this.tab = tab;
        this.advancement = advancement;
        this.x = x;
        this.y = y;
    }

    public AdvancementHolder getAdvancement() {
        return advancement;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Whether the point (in the tab's inner area) lies on this widget's frame, with the tab scrolled by (scrollX, scrollY). */
    public boolean isMouseOver(int scrollX, int scrollY, int mouseX, int mouseY) {
        int left = scrollX + x;
        int top = scrollY + y;
        return mouseX >= left && mouseX <= left + FRAME && mouseY >= top && mouseY <= top + FRAME;
    }
}

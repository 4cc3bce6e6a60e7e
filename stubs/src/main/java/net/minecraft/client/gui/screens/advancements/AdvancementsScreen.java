// Stand-in for Minecraft's AdvancementsScreen: the advancements window with its tabs.
package net.minecraft.client.gui.screens.advancements;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class AdvancementsScreen extends Screen {
    private AdvancementTab selectedTab;

    public AdvancementsScreen() {
        super(Component.translatable("gui.advancements"));
    }

    public AdvancementTab getSelectedTab() {
        return selectedTab;
    }

    public void setSelectedTab(AdvancementTab tab) {
        this.selectedTab = tab;
    }

    /**
     * Always false in this stub, while the game's screen selects the tab under a left click.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }
}

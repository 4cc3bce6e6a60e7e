/*
 * Renders a single information page, showing the InfoPage's bold title and wrapped description
 * with DoubleInfoPageGui's helpers.
 */
package com.selvitec.arcana.render.gui.guide;

import com.selvitec.arcana.item.guide.GuidebookInstance;
import com.selvitec.arcana.item.guide.InfoPage;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class InfoPageGui extends PageGui {
    InfoPage page;

    public InfoPageGui(GuidebookInstance guidebook, InfoPage page) {
        super(guidebook);
        this.page = page;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        int x = (this.width - this.xSize) / 2;
        int y = (this.height - this.ySize) / 2;
        // Only the right half of the book is used, at the same position and width as the second
        // column of DoubleInfoPageGui. The left half shows just the background and buttons.
        DoubleInfoPageGui.drawWordWrap(font, graphics, Component.literal(ChatFormatting.BOLD + page.getTitle()), x + this.xSize / 2 + 10, y + 10, this.xSize / 2 - 40, 0);
        DoubleInfoPageGui.drawWordWrap(font, graphics, Component.literal(page.getDescription()), x + this.xSize / 2 + 10, y + 30, this.xSize / 2 - 40, 0x111111);
    }
}

/*
 * Renders a two-column information page with a bold title and a word-wrapped description on each
 * half of the book. Its static helpers, word-wrapped drawing and alpha forcing, are shared with
 * InfoPageGui and LinkGuiButton.
 */
package com.selvitec.arcana.render.gui.guide;

import com.selvitec.arcana.item.guide.DoubleInfoPage;
import com.selvitec.arcana.item.guide.GuidebookInstance;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class DoubleInfoPageGui extends PageGui {
    DoubleInfoPage page;

    public DoubleInfoPageGui(GuidebookInstance guidebook, DoubleInfoPage page) {
        super(guidebook);
        this.page = page;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // The background and buttons are drawn first, so the text lies over them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        int x = (this.width - this.xSize) / 2;
        int y = (this.height - this.ySize) / 2;

        // Each column is xSize / 2 - 40 wide. The left title is indented 15 px more than its
        // description, while the right column aligns both at xSize / 2 + 10.
        drawWordWrap(this.font, graphics, Component.literal(ChatFormatting.BOLD +  this.page.getTitle()), x+35, y + 10, this.xSize / 2 - 40, 0);
        drawWordWrap(this.font, graphics, Component.literal(page.getDescription()), x+20, y + 30, this.xSize / 2 - 40, 0x111111);

        drawWordWrap(this.font, graphics, Component.literal(ChatFormatting.BOLD + this.page.getTitle2()), x + this.xSize / 2 + 10, y + 10, this.xSize / 2 - 40, 0);
        drawWordWrap(this.font, graphics, Component.literal(page.getDescription2()), x + this.xSize / 2 + 10, y + 30, this.xSize / 2 - 40, 0x111111);
    }


    public static void drawWordWrap(Font fontRenderer, GuiGraphicsExtractor guiGraphics, FormattedText pText, int pX, int pY, int pMaxWidth, int pColor) {
        // Text is drawn without a shadow, after its colour has been made opaque.
        guiGraphics.textWithWordWrap(fontRenderer, pText, pX, pY, pMaxWidth, opaque(pColor), false);
    }

    public static int opaque(int color)
    {
        // A colour whose alpha byte is zero gets full alpha, so 0 becomes opaque black 0xFF000000
        // and 0x111111 becomes 0xFF111111. Colours that already carry alpha pass through
        // unchanged.
        return (color & 0xFF000000) == 0 ? color | 0xFF000000 : color;
    }
}

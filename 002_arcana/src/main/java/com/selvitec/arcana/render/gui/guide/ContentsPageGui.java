/*
 * Shows a table-of-contents page with one LinkGuiButton for each name in the page's list. The
 * links are laid out in two columns over the book background, and each opens its target page when
 * clicked.
 */
package com.selvitec.arcana.render.gui.guide;

import com.selvitec.arcana.item.guide.ContentsPage;
import com.selvitec.arcana.item.guide.GuidebookInstance;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;

public class ContentsPageGui extends PageGui {

    ContentsPage contents;

    public ContentsPageGui(GuidebookInstance guidebook, ContentsPage contents) {
        super(guidebook);
        this.contents = contents;
        // Link targets begin after the contents pages: the first name points at contents.start +
        // getContentsCount(), and each following name points at the next page.
        int i = guidebook.getContentsCount();

        for (String string : contents.pageNames) {
            int width = Minecraft.getInstance().font.width(string);
            int height = 13;
            // Each button is as wide as its text and 13 px high. The wrap width of half the book
            // minus 20 is the point past which LinkGuiButton shortens the label.
            this.addExtraButton(new LinkGuiButton(0, 0, width, height, string, contents.start + i++, this, this.xSize/2-20));
        }
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {

        int x = (this.width - this.xSize) / 2;
        int y = (this.height - this.ySize) / 2;

        int leftX = x + 20;
        int leftY = y + 28;
        int rightX = x + this.xSize/2 + 10;
        int rightY = y + 28;

        for (AbstractWidget button : buttonList) {
            if (button instanceof LinkGuiButton) {
                // Links are split by target page, not by list position. For example, start 2, end
                // 12 and one contents page give a split at 8. Targets below 8 stack in the left
                // column and the rest in the right, each button one height below the previous one.
                if (((LinkGuiButton) button).pageLink < contents.start + ((contents.end - contents.start)/2 + guidebook.getContentsCount())) {
                    button.setX(leftX);
                    button.setY(leftY);
                    leftY += button.getHeight();
                }
                else {
                    button.setX(rightX);
                    button.setY(rightY);
                    rightY += button.getHeight();
                }
            }
        }

        // Positions are set before super draws the buttons, so each frame draws them where they
        // were just placed.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void actionPerformed(AbstractWidget button) {
        if (button instanceof LinkGuiButton) {
            // Link buttons go to their target page, while arrows and home fall through to the
            // handling in PageGui.
            this.navigateToPage(((LinkGuiButton)button).pageLink);
        }
        super.actionPerformed(button);
    }
}

/*
 * Draws a guidebook spell page on top of the base page. The recipe's ingredient icons are placed
 * around an arcane circle texture on the left half, and each ingredient name plus the page's cloth
 * text are listed below it. The bold title and the description go on the right half. The recipe is
 * walked twice in the same key order, once for icons and once for names, so an ingredient with
 * count n appears n times in both. Keys are resolved through
 * ArcaneCircleRecipeRegistrar.ingredients.
 */
package com.selvitec.arcana.render.gui.guide;

import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.item.guide.GuidebookInstance;
import com.selvitec.arcana.item.guide.SpellPage;
import com.selvitec.arcana.util.UnorderedList;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class SpellPageGui extends PageGui {
  SpellPage page;

  public SpellPageGui(GuidebookInstance guidebook, SpellPage page) {
    super(guidebook);
    this.page = page;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor guiGraphicsExtractor, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(guiGraphicsExtractor, mouseX, mouseY, partialTick);

    UnorderedList recipe = page.getRecipe();

    // Centres the xSize by ySize page box inside the screen.
    int guiTop = (this.height - this.ySize) / 2;
    int guiLeft = (this.width - this.xSize) / 2;

    float scale = 2.56f;
    // 2.56 * 24 = 61.44, truncated to 61 pixels below the page top.
    int mag_slot_y = (int) (scale * 24);

    int x = guiLeft + 63;
    int y = guiTop + mag_slot_y;
    int xOffset = 9;
    int yOffset = 20;

    int i = 0;

    for (String key : recipe.getKeys()) {
      int count = recipe.get(key);
      for (int j = 0; j < count; j++) {
        // Only three icon positions exist: top-centre (x+9, y-1), bottom-left (x, y+20) and
        // bottom-right (x+19, y+19). Every unit after the second is drawn at the bottom-right
        // spot.
        if (i == 0) {
          guiGraphicsExtractor.item(new ItemStack(ArcaneCircleRecipeRegistrar.ingredients.get(key)), x + xOffset,
              y - 1);
        } else if (i == 1) {
          guiGraphicsExtractor.item(new ItemStack(ArcaneCircleRecipeRegistrar.ingredients.get(key)), x, y + yOffset);
        } else {
          guiGraphicsExtractor.item(new ItemStack(ArcaneCircleRecipeRegistrar.ingredients.get(key)), x + xOffset * 2 + 1,
              y + yOffset - 1);
        }
        i++;
      }
    }

    // Draws the arcane circle texture offset 30,30 from the page's top-left corner.
    drawTexturedModalRect(guiGraphicsExtractor,
        Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle.png"), guiLeft + 30, guiTop + 30, 0, 0,
        256, 256, 101, 101);

    // Starting at 1 puts the first name at guiTop + 130 + 9 = 139. xOffset (9) doubles as the line
    // spacing, so the third name lands at guiTop + 157.
    int vert_slot = 1;
    for (String key : recipe.getKeys()) {
      int count = recipe.get(key);
      for (int j = 0; j < count; j++) {
        String name = ArcaneCircleRecipeRegistrar.ingredients.get(key)
            .getName(new ItemStack(ArcaneCircleRecipeRegistrar.ingredients.get(key))).getString();
        DoubleInfoPageGui.drawWordWrap(this.font, guiGraphicsExtractor, Component.literal(name), guiLeft + 30,
            guiTop + 130 + (vert_slot++ * xOffset), this.xSize / 2 - 40, 0x333333);
      }
    }

    // The cloth line takes the slot after the last ingredient name. For example, with three
    // ingredient units it lands at guiTop + 130 + 4*9 = 166.
    DoubleInfoPageGui.drawWordWrap(this.font, guiGraphicsExtractor, Component.literal(page.getCloth()), guiLeft + 30,
        guiTop + 130 + (vert_slot++ * xOffset), this.xSize / 2 - 40, 0x333333);

    // Title and description start 10 pixels right of the page's horizontal midpoint and wrap at
    // half the page width minus 40.
    DoubleInfoPageGui.drawWordWrap(this.font, guiGraphicsExtractor,
        Component.literal(ChatFormatting.BOLD + page.getTitle()),
        guiLeft + this.xSize / 2 + 10, guiTop + 10, this.xSize / 2 - 40, 0x000000);

    DoubleInfoPageGui.drawWordWrap(this.font, guiGraphicsExtractor, Component.literal(page.getDescription()),
        guiLeft + this.xSize / 2 + 10, guiTop + 40, this.xSize / 2 - 40, 0x111111);
  }
}

/*
 * Container screen for the scroll case inventory. It draws a 176x133 background texture centred on
 * screen, then the container's slots and items over it, and prints the title in the top-left of
 * the panel.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.containers.ScrollCaseInventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

public class ScrollCaseInventoryGui extends AbstractContainerScreen<ScrollCaseInventory> {
	public static Identifier SCROLL_CASE_GUI_TEXTURE = Identifier.fromNamespaceAndPath("selvitec", "textures/gui/scroll_case_gui.png");

	public ScrollCaseInventoryGui(ScrollCaseInventory screenContainer, Inventory inv, Component titleIn) {
		// 176 and 133 are the panel width and height; they also size the blit region taken from
		// the 256x256 texture.
		super(screenContainer, inv, titleIn,176,133);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float partialTicks) {
		super.extractRenderState(graphics, mx, my, partialTicks);

	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// Title at panel offset (8,6) in dark grey (0x404040), without shadow.
		graphics.text(this.font, this.title.getString(), 8, 6, 4210752,false);
	}

	@Override
	public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
		// Centres the panel: a 427-pixel-wide screen gives (427-176)/2 = 125.
		int i = (this.width - this.imageWidth) / 2;
		int j = (this.height - this.imageHeight) / 2;
		graphics.blit(RenderPipelines.GUI_TEXTURED, SCROLL_CASE_GUI_TEXTURE, i, j, 0.0F, 0.0F, this.imageWidth, this.imageHeight, 256, 256);
		// The background is drawn first so the slots and items drawn by super appear on top.
		super.extractContents(graphics, mouseX, mouseY, partialTicks);
	}
}

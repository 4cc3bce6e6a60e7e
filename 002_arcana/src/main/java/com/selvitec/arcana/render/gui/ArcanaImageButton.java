/*
 * Button that draws itself from a region of a texture sheet instead of the standard button look,
 * switching to a second region offset vertically while hovered or focused. The shorter
 * constructors fill in a hover offset equal to the button height, a 256 by 256 sheet and an empty
 * message, all ending in the last constructor.
 */
package com.selvitec.arcana.render.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ArcanaImageButton extends Button
{
	private final Identifier texture;
	private final int xTexStart, yTexStart, yDiffTex;

	private final int textureWidth, textureHeight;

	public ArcanaImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, Identifier texture, OnPress onPress)
	{
		this(x, y, width, height, xTexStart, yTexStart, height, texture, 256, 256, onPress);
	}

	public ArcanaImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, int yDiffTex, Identifier texture, OnPress onPress)
	{
		this(x, y, width, height, xTexStart, yTexStart, yDiffTex, texture, 256, 256, onPress);
	}

	public ArcanaImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, int yDiffTex, Identifier texture, int textureWidth, int textureHeight, OnPress onPress)
	{
		this(x, y, width, height, xTexStart, yTexStart, yDiffTex, texture, textureWidth, textureHeight, onPress,Component.literal(""));
	}

	public ArcanaImageButton(int x, int y, int width, int height, int xTexStart, int yTexStart, int yDiffTex, Identifier texture, int textureWidth, int textureHeight, OnPress onPress, Component message)
	{
		super(x, y, width, height, message, onPress,DEFAULT_NARRATION);

		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.xTexStart = xTexStart;
		this.yTexStart = yTexStart;
		this.yDiffTex = yDiffTex;
		this.texture = texture;
	}

	public void setPosition(int x, int y)
	{
		this.setX(x);
		this.setY(y);
	}

	/**
	 * The normal sprite is read at xTexStart, yTexStart and the hover sprite yDiffTex rows lower;
	 * with the default offset and a 20-pixel-tall button at yTexStart 0, hover reads from row 20,
	 * so the two sprites sit stacked in the sheet. textureWidth and textureHeight give the sheet
	 * size used to turn those pixel positions into texture coordinates.
	 */
	@Override
	protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick)
	{
		int texY = this.yTexStart;

		if (this.isHoveredOrFocused())
		{
			texY += this.yDiffTex;
		}

		graphics.blit(RenderPipelines.GUI_TEXTURED, texture, this.getX(), this.getY(), this.xTexStart, texY, this.width, this.height, this.textureWidth, this.textureHeight);

		if (this.isHoveredOrFocused())
		{
		}
	} 
}

/*
 * Draws a three-sector radial menu centred on the screen for a held scroll case, highlights the
 * sector under the mouse and labels each sector with a slot name. Each render pass recomputes
 * slotSelected from the mouse angle. tick polls the scroll-case key and, once it is released,
 * closes the screen and sends the last selected sector index to the server. WheelSectorRenderer
 * draws the sector shapes and measures angles the same way mouseAngle does.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.ScrollCaseSwitchPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class WheelGui extends Screen {

	/**
	 * Each sector spans 2π / NUM_SECTORS radians, so with 3 each covers 120°.
	 */
	private int NUM_SECTORS = 3;
	private static final int LEFT_LABEL_AXIS_PADDING = 14;
	private static final int RIGHT_LABEL_AXIS_PADDING = 2;
	int slotSelected = -1;
	ItemStack stack;
	Level world;

	public WheelGui(Level world, ItemStack stack) {
		super(Component.literal(""));
		this.world = world;
		this.stack = stack;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {

		super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
		int middleX = this.width / 2;
		int middleY = this.height / 2;

		int radius = 80;

		double angle = mouseAngle(middleX, middleY, mouseX, mouseY);

		float doublePi = (float) (Math.PI * 2);
		float piOver180 = (float) (Math.PI / 180d);
		float wheelDeg = doublePi / NUM_SECTORS;

		// Reset every frame, so a mouse resting on a sector boundary leaves nothing selected.
		slotSelected = -1;

		for (int i = 0; i < NUM_SECTORS; i++) {
			// The bounds are strict, so an angle exactly on a boundary selects no sector. This
			// includes 0, straight right of the centre, and the centre itself.
			boolean isSelected = wheelDeg * i < angle && angle < wheelDeg * (i + 1);

			float modRadius = radius;

			if (isSelected) {
				// The selected sector grows by 2.5%, so a radius of 80 becomes 82 after flooring.
				modRadius *= (float) 1.025;
			}

			// Even sectors are a lighter grey (89) than odd ones (64).
			int v = 64;
			if (i % 2 == 0) {
				v += 25;
			}

			int	r = v;
			int	g = v;
			int	b = v;
			int	a = 102;

			if (i == 0) {
				graphics.fill(middleX - 3, middleY - 3, middleX + 3, middleY + 3, 0xaa404040);
			}

			if (isSelected) {
				slotSelected = i;
				r = g = b = 255;
			}

			// Packs the colour as ARGB. For example, an unselected sector 0 gives 0x66595959 and a
			// selected one gives 0x66FFFFFF.
			WheelSectorRenderer.fillSector(graphics, middleX, middleY, wheelDeg * i, wheelDeg * (i + 1), Mth.floor(modRadius), (a << 24) | (r << 16) | (g << 8) | b);
		}
		graphics.nextStratum();

		if (stack != null) {
			for (int i = 0; i < NUM_SECTORS; i++) {
				boolean isSelected = wheelDeg * i < angle && angle < wheelDeg * (i + 1);

				float modRadius = radius;

				if (isSelected) {
					modRadius *= (float) 1.025;
				}

				String Label;
				if (this.stack.getItem() instanceof ScrollCase) {
					// Each label is the wheel slot name at index i, so getSlotsForWheel must
					// return an entry for every sector. Stripping the "Scroll of" prefix leaves
					// its trailing space at the start of the label.
					Label = ((ScrollCase) this.stack.getItem()).getSlotsForWheel(this.stack).get(i);
					if (Label.startsWith("Scroll of the")) Label = Label.substring("Scroll of the".length());
					else if (Label.startsWith("Scroll of")) Label = Label.substring("Scroll of".length());
				}
				else {
					Label = "SLOT EMPTY";
				}

				int stringWidth;
				int labelX;
				int labelY;
				int labelYOffset;
				stringWidth = this.font.width(Label);


				// Vertical offset for the labels of the lower and upper sectors: 33 px at radius
				// 80, or 34 px when the sector is selected.
				labelYOffset = Mth.floor(modRadius * 0.42f);

				// Sector 1 spans 120° to 240°, the left side, so its label ends 14 px left of
				// centre. Sector 2 (240° to 360°) is above the centre and sector 0 below it, and
				// both labels start just right of centre.
				if (i == 1) {
					labelX = middleX - LEFT_LABEL_AXIS_PADDING - stringWidth;
					labelY = middleY - 4;
				}
				else {
					labelX = middleX + RIGHT_LABEL_AXIS_PADDING;
					labelY = middleY + ((i == 2) ? -labelYOffset : labelYOffset) - 4;
				}

				graphics.text(this.font, Label, labelX, labelY, -1, true);
			}
		}

	}

	private static double mouseAngle(int centerX, int centerY, int mouseX, int mouseY) {
		// Screen y grows downward, so the angle runs clockwise from the right and is normalised to
		// [0, 2π). For example, a mouse straight below the centre gives π/2, which falls inside
		// sector 0.
		return (Mth.atan2(mouseY - centerY, mouseX - centerX) + Math.PI * 2) % (Math.PI * 2);
	}

	@Override
	public void tick() {
		super.tick();
		if (!InputConstants.isKeyDown(Keybinds.changeScrollCase.key.getValue())) {
			minecraft.gui.setScreen(null);
			// slotSelected holds the value from the last rendered frame. A value of -1 means the
			// key was released with no sector under the mouse, so nothing is sent.
			if (slotSelected != -1)
			{
				int slotToChange = slotSelected;
				ScrollCaseSwitchPacket message = new ScrollCaseSwitchPacket(slotToChange);
				PacketHandler.sendToServer(message);
			}
		}
	}

}

/*
 * Screen for editing a spell's colour settings as red, green and blue text boxes, a primary set
 * and, when the spell has one, a secondary set. Callers construct it and then call the create
 * methods, which place boxes down a column and fill them from the player's stored settings; init
 * later adds only the boxes the spell supports. Each handled key or character, and closing, clamps
 * the values, sends them to the server, mirrors them into the local player's settings, and on
 * close reopens the settings menu.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.dataattachments.settingsarcana.ISettingsArcana;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.SettingsUpdatePacket;
import com.selvitec.arcana.util.Utils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

public class SpellSettingGUI extends Screen {
	public ArcanaEditBox[] rgb = new ArcanaEditBox[3];
	public ArcanaEditBox[] rgb2 = new ArcanaEditBox[3];
	/**
	 * Next free box position. Each created box moves it down by its height plus yspace, so boxes
	 * of height 20 land at 60, 90 and 120.
	 */
	int currentY = 60;
	int currentX = 120;
	Font font;
	ArcanaSettings.Spell spell;
	Component tc;
	int colorw = 30;
	int colorh = 20;
	int yspace = 10;
	public SpellSettingGUI(Component tc, Font font, ArcanaSettings.Spell spell) {
		super(tc);
		this.font=font;
		this.tc=tc;
		this.spell=spell;
	}
	
	@Override
	protected void init() {
		// Boxes are created before init runs, so this only registers the ones the spell uses.
		if(ArcanaSettings.hasPrimary(spell))
		for(ArcanaEditBox b: this.rgb) {
			if(b != null)
			this.addRenderableWidget(b);
		}
		if(ArcanaSettings.hasSecondary(spell))
		for(ArcanaEditBox b: this.rgb2) {
			if(b != null)
			this.addRenderableWidget(b);
		}
		super.init();
	}
	
	/**
	 * Reads stored indices 0 to 2; call before the screen opens so init can add the boxes.
	 */
	public SpellSettingGUI createPrimaryColorSetting() {
		//fill r,g,b from the player's stored settings
		this.rgb[0] = this.createNewTextSetting(colorw,colorh,"selvitec.arcana.projector.rvalue");
		this.rgb[1] = this.createNewTextSetting(colorw,colorh,"selvitec.arcana.projector.gvalue");
		this.rgb[2] = this.createNewTextSetting(colorw,colorh,"selvitec.arcana.projector.bvalue");
		List<Integer> lst = ArcanaSettings.getIntSettings(Minecraft.getInstance().player,spell);
		this.rgb[0].setValue(""+lst.get(0));
		this.rgb[1].setValue(""+lst.get(1));
		this.rgb[2].setValue(""+lst.get(2));
		return this;
	}
	
	public SpellSettingGUI createSecondaryColorSetting() {
		this.rgb2[0] = this.createNewTextSetting(colorw,colorh,"selvitec.arcana.projector.rvalue");
		this.rgb2[1] = this.createNewTextSetting(colorw,colorh,"selvitec.arcana.projector.gvalue");
		this.rgb2[2] = this.createNewTextSetting(colorw,colorh,"selvitec.arcana.projector.bvalue");
		// Reads indices 3 to 5, so the stored list must hold at least six values. If the primary
		// set was created first, these boxes continue the column at 150, 180 and 210.
		List<Integer> lst = ArcanaSettings.getIntSettings(Minecraft.getInstance().player,spell);
		this.rgb2[0].setValue(""+lst.get(3));
		this.rgb2[1].setValue(""+lst.get(4));
		this.rgb2[2].setValue(""+lst.get(5));
		return this;
	}
	
	public ArcanaEditBox createNewTextSetting(int w, int h,String translation) {
		ArcanaEditBox ret = new ArcanaEditBox(font,
			currentX,
			currentY,
			w, h,Component.translatable(translation));
		advanceY(h);
		return ret;
	}
	
	
	public void advanceY(int h) {
		this.currentY = this.currentY + h + yspace;
	}
	
	@Override
	public boolean charTyped(CharacterEvent event) {
		boolean handled = super.charTyped(event);
		// Settings are only pushed when a widget consumed the input, so ignored keys send nothing.
		if(handled) updateSettings();
		return handled;
	}
	
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		//return true if this event is handled by this guielement and should prevent anything else from handling it (ie, player interacting with an item in their inventory)
		return super.mouseClicked(event, doubleClick);
	}
	
	@Override
	public boolean keyPressed(KeyEvent event) {
		 boolean handled = super.keyPressed(event);
		 if(handled) updateSettings();
		 return handled;
	}
	
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float partial) {
		super.extractRenderState(graphics, mx, my, partial);
		// The title is right-aligned to end at the box column's left edge (x=120), 40 pixels from
		// the top.
		drawRightAligned(graphics,font,tc.getString(),currentX,40,0xe0e0e0);
		if(ArcanaSettings.hasPrimary(spell))
		for(int i = 0;i < this.rgb.length;i++) {
			if(this.rgb[i] != null)
			this.drawStringForMessage(graphics,this.rgb[i]);
		}
		if(ArcanaSettings.hasSecondary(spell))
		for(int i = 0;i < this.rgb2.length;i++) {
			if(this.rgb2[i] != null)
			this.drawStringForMessage(graphics,this.rgb2[i]);
		} 
	}
		
	public void drawStringForMessage(GuiGraphicsExtractor graphics,ArcanaEditBox w) {
		int offset1 = -3;
		// Each box's label ends 3 pixels left of the box and is lowered by a quarter of its
		// height, 5 pixels for a 20-high box.
		drawRightAligned(graphics,font,w.getMessage().getString(),w.getX()+offset1,w.getY()+w.getHeight()/4,0xe0e0e0);
	}
	
	private void renderDirtBackground(GuiGraphicsExtractor graphics) {
	   }
	
	public void drawRightAligned(GuiGraphicsExtractor graphics,Font font, String text, int x, int y, int color) {
        // ARGB.opaque forces full alpha, so the colours can be given as plain RGB.
        graphics.text(font, text, x - font.width(text), y, ARGB.opaque(color), true);
   }

	/**
	 * Builds the list in the same order the boxes were filled, primary then secondary, so indices
	 * match the stored layout. Every value is clamped to 0..255.
	 */
	public void updateSettings() {
		List<Integer> lst = new ArrayList<Integer>();
		if(ArcanaSettings.hasPrimary(spell))
		for(int i = 0;i < this.rgb.length;i++) {
			if(this.rgb[i] != null)
			lst.add(parseIntLimit(this.rgb[i].getValue(),0,255));
		}
		if(ArcanaSettings.hasSecondary(spell))
		for(int i = 0;i < this.rgb2.length;i++) {
			if(this.rgb2[i] != null)
			lst.add(parseIntLimit(this.rgb2[i].getValue(),0,255));
		}
		// Also writes the list into the local settings right away, so this client sees the change
		// without waiting for the server.
		PacketHandler.sendToServer(new SettingsUpdatePacket(spell.ordinal(),lst));
		ISettingsArcana settings = Utils.getSettingsArcana(Minecraft.getInstance().player);
		settings.setIntSettings(spell.ordinal(),lst);
	}
	
	public int parseIntLimit(String s, int bottom, int top) {
		try {
			// Clamps into [bottom, top]: "300" gives 255 and "-5" gives 0. Text that fails to
			// parse, including an empty box, also becomes 0.
			return Math.min(top,Math.max(Integer.parseInt(s),bottom));
		} catch(Exception e) {
			return 0;
		}
	}
	
	public float parseFloatLimit(String s, float bottom, float top) {
		try {
			return Math.min(top,Math.max(Float.parseFloat(s),bottom));
		} catch(Exception e) {
			return 0f;
		}
	}
	
	@Override
	public void onClose() {
		// Saves the current values first, then returns to the settings menu in place of simply
		// closing.
		updateSettings();
		SelvitecArcanaMod.proxy.openSettingsGUI(Minecraft.getInstance().level,Minecraft.getInstance().player.getUUID());
	}
}

/*
 * Shows a scrollable list of buttons, one per spell, each of which switches to a SpellSettingGUI
 * for that spell. When a spell is in ArcanaSettings.primaryColor or secondaryColor, its settings
 * screen gets the matching colour setting, primary first, so a spell in both sets gets both. The
 * button list is a single widget rebuilt on each init. Click, scroll and drag events are forwarded
 * to it before the screen's default handling.
 */
package com.selvitec.arcana.render.gui;

import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class PlayerSettingsGUI extends Screen {

    Level world;
    UUID uuid;

    ButtonList buttons;

    public PlayerSettingsGUI(Level w, UUID u) {
        super(Component.translatable("selvitec.arcana.settings.screen"));
        world = w;
        uuid = u;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks){
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    protected void init(){

        int top = 30, buttonheight = 24;

        // A new list is made on every init, so no buttons remain from an earlier layout.
        buttons = new ButtonList(Minecraft.getInstance(), width, height, top, buttonheight, buttonheight);
        int n = 0;

        // Each key serves as the button label and as the title of the settings screen that button
        // opens.
        addColorSettingButton("selvitec.arcana.settings.sevenfold_bloom", ArcanaSettings.Spell.SEVENFOLD_BLOOM);
        addColorSettingButton("selvitec.arcana.settings.hex_bolt", ArcanaSettings.Spell.HEX_BOLT);
        addColorSettingButton("selvitec.arcana.settings.hoard_weapons", ArcanaSettings.Spell.HOARD_WEAPONS);
        addColorSettingButton("selvitec.arcana.settings.hoard_chains", ArcanaSettings.Spell.HOARD_CHAINS);
        addColorSettingButton("selvitec.arcana.settings.mistmother", ArcanaSettings.Spell.MISTMOTHER);
        addColorSettingButton("selvitec.arcana.settings.mistmother_ball", ArcanaSettings.Spell.MISTMOTHER_BALL);
        addColorSettingButton("selvitec.arcana.settings.mystic_staff_big", ArcanaSettings.Spell.MYSTIC_STAFF_BIG);
        addColorSettingButton("selvitec.arcana.settings.mystic_staff_aoe", ArcanaSettings.Spell.MYSTIC_STAFF_AOE);
        addColorSettingButton("selvitec.arcana.settings.mystic_staff_beam", ArcanaSettings.Spell.MYSTIC_STAFF_BEAM);
        addColorSettingButton("selvitec.arcana.settings.weapon_projectile", ArcanaSettings.Spell.WEAPON_PROJECTILE);
        addColorSettingButton("selvitec.arcana.settings.matchlock", ArcanaSettings.Spell.MATCHLOCK);
        addColorSettingButton("selvitec.arcana.settings.playwright_book", ArcanaSettings.Spell.PLAYWRIGHT_BOOK);
        addColorSettingButton("selvitec.arcana.settings.playwright_magic", ArcanaSettings.Spell.PLAYWRIGHT_MAGIC);
        addColorSettingButton("selvitec.arcana.settings.abyssal_book", ArcanaSettings.Spell.ABYSSAL_BOOK);
        addColorSettingButton("selvitec.arcana.settings.abyssal_magic", ArcanaSettings.Spell.ABYSSAL_MAGIC);

        addRenderableWidget(buttons);
        super.init();
    }
    /**
     * createPrimaryColorSetting and createSecondaryColorSetting return the object to use next, so
     * gui is reassigned after each call.
     */
    public void addColorSettingButton(String s, ArcanaSettings.Spell spell){
        SpellSettingGUI gui = new SpellSettingGUI(Component.translatable(s), font, spell);
        if(ArcanaSettings.primaryColor.contains(spell)){
            gui = gui.createPrimaryColorSetting();
        }
        if(ArcanaSettings.secondaryColor.contains(spell)){
            gui = gui.createSecondaryColorSetting();
        }
        addButton(s, 24, gui);
    }
    public void addButton(String translation, int h, SpellSettingGUI gui){
        // The settings screen is built once, when the button is added, and the same instance is
        // shown on every press; the button is 60 by h, with h being 24 when called from
        // addColorSettingButton.
        buttons.addEntry(buttons.new ButtonListEntry(new Button.Builder(Component.translatable(translation), new Button.OnPress() {
            @Override
            public void onPress(Button button) {
                Minecraft.getInstance().gui.setScreen(gui);
            }
        }).pos(0, 0).size(60, h).build()));
    }

    /**
     * The list's own result is ignored; the return value is whatever super reports.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick){
        buttons.mouseClicked(event, doubleClick);
        return super.mouseClicked(event, doubleClick);
    }
    /**
     * The list gets the wheel event first, and super runs only if the list did not consume it;
     * mouseDragged below follows the same rule.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY){
        return buttons.mouseScrolled(mouseX, mouseY, deltaX, deltaY) || super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }
    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY){
        return buttons.mouseDragged(event, dragX, dragY) || super.mouseDragged(event, dragX, dragY);
    }

}

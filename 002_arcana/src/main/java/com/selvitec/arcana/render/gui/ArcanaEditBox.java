package com.selvitec.arcana.render.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * The text field of the arcana settings and projector screens. Its message is the field's label,
 * which the screens draw beside it (ProjectorScreenLabels, SpellSettingGUI).
 */
public class ArcanaEditBox extends EditBox {

    public ArcanaEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }
}

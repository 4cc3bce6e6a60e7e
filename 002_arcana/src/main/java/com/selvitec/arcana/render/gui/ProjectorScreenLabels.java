/*
 * Builds one right-aligned text label per edit box, from the box's own message, so a screen can
 * show field names beside its inputs.
 */
package com.selvitec.arcana.render.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

final class ProjectorScreenLabels {
    private static final int LABEL_COLOR = 0xe0e0e0;
    private static final int LABEL_X_OFFSET = -1;

    private ProjectorScreenLabels() {
    }

    static List<StringWidget> createLabels(Font font, List<ArcanaEditBox> boxes) {
        List<StringWidget> labels = new ArrayList<>(boxes.size());
        for (ArcanaEditBox box : boxes) {
            Component message = box.getMessage();
            int textWidth = font.width(message.getVisualOrderText());
            // The label's right edge sits one pixel left of the box: a box at x=120 with 30-pixel
            // text gives a label spanning 89 to 119.
            StringWidget label = new StringWidget(box.getX() + LABEL_X_OFFSET - textWidth, box.getY(), textWidth,
                    box.getHeight(), message, font);
            // Colours a copy, so the box's own message stays unchanged.
            label.setMessage(message.copy().withColor(LABEL_COLOR));
            labels.add(label);
        }
        return labels;
    }
}

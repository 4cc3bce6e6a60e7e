/*
 * Declares the mod's client key mappings and creates them when the key-mapping registration event
 * fires. register builds seven KeyMapping objects under one shared category, then hands each one
 * to the event. The static fields stay null until register has run, so any code that reads them
 * must run after that event.
 */
package com.selvitec.arcana;

import com.selvitec.arcana.platform.event.RegisterKeyMappingsEvent;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public class Keybinds {

    /**
     * Defaults to the M key. Like every field below, it is assigned only inside register.
     */
    public static KeyMapping drawArcaneCircle;
    public static KeyMapping changeScrollCase;
    public static KeyMapping settingsGUI;
    public static KeyMapping selectiveDisplacement;
    public static KeyMapping gunUp;
    public static KeyMapping gunDown;
    public static KeyMapping fireMatchlock;

    /**
     * All seven mappings are created before any is registered, and all of them share the single
     * category object built here.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        // Category id is "selvitec:controls".
        final KeyMapping.Category SELVITEC = new KeyMapping.Category(Identifier.fromNamespaceAndPath("selvitec", "controls"));
        drawArcaneCircle = new KeyMapping("key.drawArcaneCircle", InputConstants.KEY_M, SELVITEC);
        changeScrollCase = new KeyMapping("key.changeScrollCase", InputConstants.KEY_Y, SELVITEC);
        settingsGUI = new KeyMapping("key.settingsGUI", InputConstants.KEY_PERIOD, SELVITEC);
        selectiveDisplacement = new KeyMapping("key.selectiveDisplacement", InputConstants.KEY_H, SELVITEC);
        gunUp = new KeyMapping("key.gunUp", InputConstants.KEY_UP, SELVITEC);
        gunDown = new KeyMapping("key.gunDown", InputConstants.KEY_DOWN, SELVITEC);
        // Unlike the others, this mapping defaults to a mouse button (left click), so it passes
        // InputConstants.Type.MOUSE explicitly. The three-argument constructor used above takes a
        // keyboard key code.
        fireMatchlock = new KeyMapping("key.fireMatchlock", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT,
                SELVITEC);

        event.register(drawArcaneCircle);
        event.register(changeScrollCase);
        event.register(settingsGUI);
        event.register(selectiveDisplacement);
        event.register(gunUp);
        event.register(gunDown);
        event.register(fireMatchlock);
    }

}

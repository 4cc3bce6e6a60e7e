/*
 * Registers two key mappings, a keyboard key and a mouse button, under one category built from the
 * mod id. Both static fields stay null until register() has run, so any code that reads them must
 * run after it.
 */
package com.selvitec.client.blade;

import com.selvitec.SelvitecMaxMod;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

/**
 * Blade keybinds: the special move key and the summon-blade mouse button.
 */
public final class BladeKeys {
    public static KeyMapping specialMove;
    public static KeyMapping summonBlade;

    private BladeKeys() {
    }

    public static void register() {
        KeyMapping.Category category = KeyMapping.Category.register(SelvitecMaxMod.id("blade"));

        specialMove = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.selvitec.blade.special_move",
                InputConstants.Type.KEYBOARD,
                InputConstants.KEY_V,
                category));
        // In GLFW mouse numbering, button 2 is the middle button.
        summonBlade = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.selvitec.blade.summon_blade",
                InputConstants.Type.MOUSE,
                2,
                category));
    }
}

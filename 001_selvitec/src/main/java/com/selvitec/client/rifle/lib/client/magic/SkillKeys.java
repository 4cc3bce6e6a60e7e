package com.selvitec.client.rifle.lib.client.magic;

import com.selvitec.SelvitecMaxMod;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/**
 * The skill keybinds: the menu key and its prompt name.
 */
public final class SkillKeys {
    /** Opens or closes the charged-bolt tuning menu. */
    public static KeyMapping menu;

    /** Registers the rifle keybind category and the menu key once. */
    public static void register() {
        // The null check makes repeated calls register the key and category only once.
        if (menu == null) menu = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.selvitec.rifle.menu",
                InputConstants.Type.KEYBOARD, InputConstants.KEY_H, KeyMapping.Category.register(SelvitecMaxMod.id("rifle"))));
    }

    /** The key's current binding as prompt text. */
    public static Component name(KeyMapping key) { return key.getTranslatedKeyMessage(); }

    /**
     * Static members only; this class is never instantiated.
     */
    private SkillKeys() {}
}

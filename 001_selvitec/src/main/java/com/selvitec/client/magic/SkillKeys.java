package com.selvitec.client.magic;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.magic.Skill;
import com.selvitec.magic.SkillSet;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

/**
 * Key bindings: the cutscenes key, and one binding per skill of every {@link SkillSet}, in a category per set. A skill
 * whose default key is 0 starts unbound ({@link InputConstants#UNKNOWN}).
 */
public final class SkillKeys {
    private SkillKeys() {}

    public static KeyMapping cutscenes;

    /**
     * Keyed by reference. Filled only by register().
     */
    private static final Map<Skill, KeyMapping> KEYS = new IdentityHashMap<>();

    /** Registers all key mappings. */
    public static void register() {
        final var general = KeyMapping.Category.register(SelvitecMaxMod.id("general"));
        cutscenes = KeyMappingHelper.registerKeyMapping(new KeyMapping("key.selvitec.cutscenes",
                InputConstants.Type.KEYBOARD, InputConstants.KEY_J, general));
        for (final SkillSet skillSet : SkillSet.all()) {
            final var category = KeyMapping.Category.register(skillSet.id);
            for (final Skill skill : skillSet.skills) {
                // A default key of 0 means the binding starts unbound.
                final int key = skill.defaultKey() == 0 ? InputConstants.UNKNOWN.getValue() : keyCode(skill.defaultKey());
                KEYS.put(skill, KeyMappingHelper.registerKeyMapping(new KeyMapping(skillSet.keyName(skill),
                        InputConstants.Type.KEYBOARD, key, category)));
            }
        }
    }

    /**
     * For example, 'C' gives 'C' (67).
     */
    static int keyCode(final int defaultKey) {
        // 'A'-'Z' are already the keyboard's letter key codes, so all codes pass through:
        return defaultKey;
    }

    /**
     * Null for a skill that register() did not bind.
     */
    public static KeyMapping of(final Skill skill) { return KEYS.get(skill); }

    /** Short label for the skill's key, or empty if it has none or is unbound. */
    public static String label(final Skill skill) { return label(KEYS.get(skill)); }

    /**
     * Names of up to three characters as they are, a single longer word cut to three, otherwise the words' initials
     * (words starting with a digit kept whole), at most four characters.
     */
    public static String label(final KeyMapping key) {
        if (key == null || key.isUnbound()) return "";
        final String name = name(key).getString();
        // Short names such as "A" or "Tab" are shown unchanged.
        if (name.length() <= 3) return name;
        final String[] words = name.split(" ");
        // For example, "Escape" becomes "Esc".
        if (words.length == 1) return name.substring(0, 3);
        final StringBuilder letters = new StringBuilder();
        // Empty pieces from repeated spaces are skipped. "Page Up" gives "PU", and "Mouse 10"
        // gives "M10".
        for (final String word : words) if (!word.isEmpty())
            letters.append(Character.isDigit(word.charAt(0)) ? word : word.substring(0, 1));
        // At most four characters. For example, "M10X" stays and "M10XY" is cut.
        return letters.length() <= 4 ? letters.toString() : letters.substring(0, 4);
    }

    /** Single-character keyboard keys show as that character in upper case; others use the translated name. */
    public static Component name(final KeyMapping key) {
        final String serialized = key.saveString();
        final String prefix = "key.keyboard.";
        // For example, "key.keyboard.a" becomes "A", while "key.keyboard.space" falls through to
        // the translated name.
        if (serialized.startsWith(prefix) && serialized.length() == prefix.length() + 1)
            return Component.literal(serialized.substring(prefix.length()).toUpperCase(Locale.ROOT));
        return key.getTranslatedKeyMessage();
    }
}

package com.selvitec.arcana.item;

import com.selvitec.arcana.util.Utils;

import net.minecraft.world.item.ItemStack;

/**
 * An item that works in one of several modes, the constants of an enum; the mode is kept on the
 * stack.
 */
public interface ModeItem {
    Class<? extends Enum<?>> getModes();

    /** Whether this stack may change mode now. */
    boolean canSwitch(ItemStack stack);

    Enum<?> getMode(ItemStack stack);

    /** Moves the stack on to the next mode, wrapping after the last, if it may switch. */
    default void switchMode(ItemStack stack) {
        if (canSwitch(stack)) {
            Utils.setMode(stack, (getMode(stack).ordinal() + 1) % getModes().getEnumConstants().length);
        }
    }
}

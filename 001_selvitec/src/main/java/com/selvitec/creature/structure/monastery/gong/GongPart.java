package com.selvitec.creature.structure.monastery.gong;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Where a cell of the gong's footprint sits: above the base, or to its left or right.
 */
public enum GongPart implements StringRepresentable {
    CENTER, SIDE_LEFT, SIDE_RIGHT;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}

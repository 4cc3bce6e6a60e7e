package com.selvitec.arcana.util;

import java.util.Objects;

/** One colour of an item's tint, as red, green and blue channels of 0 to 255. */
public class ArcanaColor {
    public float r;
    public float g;
    public float b;

    public ArcanaColor(float r, float g, float b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /** Tints are item components, which are compared by value. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ArcanaColor c && Float.compare(c.r, r) == 0 && Float.compare(c.g, g) == 0 && Float.compare(c.b, b) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(r, g, b);
    }
}

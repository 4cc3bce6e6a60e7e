package com.selvitec.arcana.datacomponents.modearcana;

/** Which mode an item is switched to, such as a weapon bow's firing mode; 0 is the first. */
public class ModeArcana {
    private final int mode;

    public ModeArcana(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Item components are compared by value. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ModeArcana m && m.mode == mode;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(mode);
    }
}

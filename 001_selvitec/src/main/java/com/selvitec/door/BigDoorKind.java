package com.selvitec.door;

/**
 * The size of one oversized door: its base kind, the grid, the motion, its texture and whether
 * it lies flat.
 */
public record BigDoorKind(
    SelvitecDoorKind base,
    int width,
    int height,
    BigDoorMovement movement,
    String texture,
    /** The door lies flat against a floor or ceiling instead of standing in a wall. */
    boolean flat
) {
    /** A wall-mounted door. */
    public BigDoorKind(SelvitecDoorKind base, int width, int height, BigDoorMovement movement, String texture) {
        // The short form is always wall-mounted. width and height must stay within 1..5 to fit COL
        // and ROW.
        this(base, width, height, movement, texture, false);
    }

    /** Whether this is a carriage door. */
    public boolean framed() {
        // Compared by identity, since CARRIAGE is one shared instance.
        return movement == BigDoorMovement.CARRIAGE;
    }

    public String id() {
        return base.id();
    }
}

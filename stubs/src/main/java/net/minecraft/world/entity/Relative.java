// Stand-in for Minecraft's Relative: which coordinates or angles of a teleport are relative to where the entity is.
package net.minecraft.world.entity;

public enum Relative {
    X, Y, Z, Y_ROT, X_ROT, DELTA_X, DELTA_Y, DELTA_Z, ROTATE_DELTA
}

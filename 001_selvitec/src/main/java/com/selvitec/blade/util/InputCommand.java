package com.selvitec.blade.util;

/**
 * The inputs a blade holder's client reports. The declaration order is the bit order of the
 * wire mask built by {@link EnumSetConverter}, so new constants go at the end.
 */
public enum InputCommand {
    FORWARD,
    BACK,
    LEFT,
    RIGHT,
    SNEAK,
    SPRINT,
    JUMP,
    R_DOWN,
    L_DOWN,
    M_DOWN,
    SAVE_TOOLBAR,
    ON_GROUND,
    ON_AIR
}

package com.selvitec.arcana.platform.fml;

/** The logical side an object is present on. */
public enum LogicalSide {
    /**
     * EffectiveSide returns SERVER for every caller off the client thread.
     */
    CLIENT,
    SERVER
}

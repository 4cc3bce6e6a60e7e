package com.selvitec.arcana.platform.event;

/** The side we're running on. */
public enum Dist
{
    /**
     * Only these two values exist, so a side check never sees anything else.
     */
    CLIENT,
    DEDICATED_SERVER
}

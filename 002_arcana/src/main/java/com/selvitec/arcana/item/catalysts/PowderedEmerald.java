/*
 * Circles record this catalyst as "emerald"; its fallback id is powdered_emerald.
 */
package com.selvitec.arcana.item.catalysts;

/** The emerald catalyst. */
public class PowderedEmerald extends PowderedCatalyst {
    public PowderedEmerald() {
        super("powdered_emerald", "emerald");
    }
}

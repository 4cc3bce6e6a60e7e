/*
 * Circles record this catalyst as "iron"; its fallback id is powdered_iron.
 */
package com.selvitec.arcana.item.catalysts;

/** The iron catalyst. */
public class PowderedIron extends PowderedCatalyst {
    public PowderedIron() {
        super("powdered_iron", "iron");
    }
}

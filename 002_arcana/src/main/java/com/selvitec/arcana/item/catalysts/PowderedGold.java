/*
 * Circles record this catalyst as "gold"; its fallback id is powdered_gold.
 */
package com.selvitec.arcana.item.catalysts;

/** The gold catalyst. */
public class PowderedGold extends PowderedCatalyst {
    public PowderedGold() {
        super("powdered_gold", "gold");
    }
}

/*
 * Circles record this catalyst as "diamond"; its fallback id is powdered_diamond.
 */
package com.selvitec.arcana.item.catalysts;

/** The diamond catalyst. */
public class PowderedDiamond extends PowderedCatalyst {
    public PowderedDiamond() {
        super("powdered_diamond", "diamond");
    }
}

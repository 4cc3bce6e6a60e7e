/*
 * Circles record this catalyst as "quartz"; its fallback id is powdered_quartz.
 */
package com.selvitec.arcana.item.catalysts;

/** The quartz catalyst. */
public class PowderedQuartz extends PowderedCatalyst {
    public PowderedQuartz() {
        super("powdered_quartz", "quartz");
    }
}

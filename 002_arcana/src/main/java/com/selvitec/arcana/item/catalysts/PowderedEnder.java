/*
 * The fallback id, powdered_ender_pearl, differs from the recorded catalyst name "ender".
 */
package com.selvitec.arcana.item.catalysts;

/** The ender catalyst. */
public class PowderedEnder extends PowderedCatalyst {
    public PowderedEnder() {
        super("powdered_ender_pearl", "ender");
    }
}

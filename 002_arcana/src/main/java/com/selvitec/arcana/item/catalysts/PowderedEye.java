/*
 * The fallback id, powdered_ender_eye, differs from the recorded catalyst name "eye".
 */
package com.selvitec.arcana.item.catalysts;

/** The eye catalyst. */
public class PowderedEye extends PowderedCatalyst {
    public PowderedEye() {
        super("powdered_ender_eye", "eye");
    }
}

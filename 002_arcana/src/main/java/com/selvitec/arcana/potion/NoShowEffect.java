/*
 * Declares one boolean query, shouldShow, for effect types to implement.
 */
package com.selvitec.arcana.potion;

public interface NoShowEffect {
    boolean shouldShow();
}

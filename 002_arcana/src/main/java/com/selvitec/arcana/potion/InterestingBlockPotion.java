/*
 * Defines a ScrollPotion subtype that only supplies a fixed colour value.
 */
package com.selvitec.arcana.potion;

public class InterestingBlockPotion extends ScrollPotion {

    protected InterestingBlockPotion() {
        super(ModEffects.getColorNumber(150, 150, 255));
    }


}

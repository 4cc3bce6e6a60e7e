package com.selvitec.arcana.potion;

/** The mark of the abyss. */
public class AbyssPotion extends ScrollPotion {
    protected AbyssPotion() {
        super(ModEffects.getColorNumber(10, 10, 40));
    }
}

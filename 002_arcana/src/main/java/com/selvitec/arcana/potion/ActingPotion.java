package com.selvitec.arcana.potion;

/** An entity playing a part in a playwright's theatre, shown as the one it acts. */
public class ActingPotion extends ScrollPotion {
    protected ActingPotion() {
        super(ModEffects.getColorNumber(200, 160, 60));
    }
}

/*
 * A scroll effect whose only addition is the colour 255, 255, 51.
 */
package com.selvitec.arcana.potion;

public class SelectiveDisplacementPotion extends ScrollPotion
{
    protected SelectiveDisplacementPotion()
    {
        super(ModEffects.getColorNumber(255, 255, 51));
    }
}

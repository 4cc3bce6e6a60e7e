/*
 * A cooldown effect that adds nothing to its CooldownPotion parent.
 */
package com.selvitec.arcana.potion;

public class SelectiveDisplacementCooldownPotion extends CooldownPotion
{

    protected SelectiveDisplacementCooldownPotion()
    {
        super();
    }

    
}

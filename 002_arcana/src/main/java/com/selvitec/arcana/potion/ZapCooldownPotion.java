/*
 * A cooldown effect that adds nothing to its CooldownPotion parent.
 */
package com.selvitec.arcana.potion;

public class ZapCooldownPotion extends CooldownPotion
{

    protected ZapCooldownPotion()
    {
        super();
    }

    
}

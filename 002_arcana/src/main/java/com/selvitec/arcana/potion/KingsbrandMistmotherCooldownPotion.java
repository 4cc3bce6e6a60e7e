/*
 * A cooldown effect whose display, through shouldShow, follows the
 * MTConfig.SHOW_MISTMOTHER_KINGSBRAND_COOLDOWN setting instead of being fixed.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;

public class KingsbrandMistmotherCooldownPotion extends CooldownPotion implements NoShowEffect {

    protected KingsbrandMistmotherCooldownPotion() {
    }

    @Override
    public boolean shouldShow() {
        return MTConfig.SHOW_MISTMOTHER_KINGSBRAND_COOLDOWN;
    }
}

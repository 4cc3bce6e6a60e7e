/*
 * Spell scroll named "fay_sight" that costs FAY_SIGHT_MANA_COST. On cast it sets setFaeSpawn(true)
 * on the caster's arcana data, then applies FAY_SIGHT_EYES through EffectUtil.buff using
 * FAY_SIGHT_TIME.
 */
package com.selvitec.arcana.item.spells.eyes;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FaySightEyesSpellScroll extends SpellScroll {
    public FaySightEyesSpellScroll() {
        super("fay_sight");
    }

    @Override
    public int getInitialManaCost() {
        return MTConfig.FAY_SIGHT_MANA_COST;
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack stack) {
        if (scrollArcana == null) return false;

        IArcana arcana = Utils.getPlayerArcana(user);
        // A player without arcana data skips the flag but still receives the effect, and the cast
        // still returns true.
        if (arcana != null) {arcana.setFaeSpawn(true);}

        // This is the only eye scroll here that passes a fifth argument, false, to buff.
        EffectUtil.buff(user, ModEffects.FAY_SIGHT_EYES.getDelegate(), true, MTConfig.FAY_SIGHT_TIME, false);
        return true;
    }
}

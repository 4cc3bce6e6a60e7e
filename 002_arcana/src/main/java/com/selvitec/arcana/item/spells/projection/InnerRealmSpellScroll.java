/*
 * A scroll whose cast sends the user to the inner realm through InnerRealmSpellEffect.goToRealm
 * and reports that call's result as its success, with the mana cost taken from config.
 */
package com.selvitec.arcana.item.spells.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.projection.InnerRealmSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class InnerRealmSpellScroll extends SpellScroll {

    public InnerRealmSpellScroll() {
        super("inner_realm");
    }

    @Override
    public int getInitialManaCost(){
        return MTConfig.REALM_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {
        // Null scroll data returns false without calling goToRealm.
        return scrollArcana != null ? InnerRealmSpellEffect.goToRealm(user) : false;
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level worldIn, LivingEntity entityLiving, int timeLeft) {

        // Casting is skipped while already in the selvitec:inner_realm dimension. Release reports
        // true either way.
        if(!EffectUtil.getDimension(worldIn).toString().equals("selvitec:inner_realm")){
            // The action is run with consume set to true.
            useAction(stack, worldIn, entityLiving, true);
        }

        return true;
    }
}

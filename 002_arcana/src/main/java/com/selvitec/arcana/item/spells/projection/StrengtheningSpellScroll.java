/*
 * A scroll that strengthens a stack chosen by StrengtheningSpellEffect.findStackToStrengthen.
 * useAction first checks on the server that the chosen stack can be strengthened, and doSpell then
 * calls setStrengthened on it.
 */
package com.selvitec.arcana.item.spells.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class StrengtheningSpellScroll extends SpellScroll {
    public StrengtheningSpellScroll() {
        super("strengthening");
    }

    @Override
    public int getInitialManaCost(){
        return MTConfig.STRENGTHENING_MANA_COST;
    }

    @Override
    public void useAction(ItemStack stack, Level level, LivingEntity entity, boolean consume){
        //perform the equivalent spell check
        if(!level.isClientSide() && entity instanceof Player) {
            Player user = (Player) entity;
            ItemStack target = StrengtheningSpellEffect.findStackToStrengthen(user);

            if(!StrengtheningSpellEffect.canStrengthen(target, level))
                return;
        }

        super.useAction(stack, level, entity, consume);
    }
    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {

        if(scrollArcana != null){
            ItemStack s = StrengtheningSpellEffect.findStackToStrengthen(user);
            // A null or empty stack makes the cast return false; otherwise the cast reports
            // setStrengthened's result.
            if(s != null && !s.isEmpty())
                return StrengtheningSpellEffect.setStrengthened(s, user.level());
        }

        return false;
    }
}

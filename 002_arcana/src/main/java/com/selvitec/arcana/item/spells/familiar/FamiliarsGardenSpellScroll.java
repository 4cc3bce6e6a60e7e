/*
 * Scroll spell that runs the familiar garden effect for its caster and returns that effect's
 * result as the cast's outcome. Its mana price comes from config.
 */
package com.selvitec.arcana.item.spells.familiar;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.familiar.FamiliarsGardenEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class FamiliarsGardenSpellScroll extends SpellScroll {
    public FamiliarsGardenSpellScroll() {
        super("familiars_garden");
    }

    @Override public int getInitialManaCost() {
        return MTConfig.FAMILIARS_GARDEN_MANA_COST;
    }
    @Override public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
        if (scrollArcana != null) {
            boolean flag = FamiliarsGardenEffect.familiarGarden(user);
            // When the effect reports failure, the caster sees a red overlay message before false
            // is returned, so a failed cast is never silent.
            if (!flag) {
                user.sendOverlayMessage(Component.literal(ChatFormatting.RED +"Command failed"));
            }
            return flag;
        }
        return false;
    }
}

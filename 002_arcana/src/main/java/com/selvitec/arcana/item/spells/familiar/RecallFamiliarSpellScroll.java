/*
 * Scroll spell that recalls the caster's familiar through the shared recall effect and reports
 * that effect's result. It warns the caster in red when the recall fails.
 */
package com.selvitec.arcana.item.spells.familiar;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.familiar.RecallFamiliarEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class RecallFamiliarSpellScroll extends SpellScroll {
    public RecallFamiliarSpellScroll() {
        super("recall_familiar");
    }

    @Override public int getInitialManaCost() {
        return MTConfig.RECALL_FAMILIAR_MANA_COST;
    }

    @Override public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
        if (scrollArcana != null) {
            // The false flag is the only difference from SwapFamiliarSpellScroll, which calls this
            // same method with true.
            boolean flag = RecallFamiliarEffect.recallFamiliar(user, false);
            // On failure the overlay message is shown, and false is still handed back to the
            // caller.
            if (!flag) {
                user.sendOverlayMessage(Component.literal(ChatFormatting.RED +"Command failed"));
            }
            return flag;
        }
        return false;
    }
}

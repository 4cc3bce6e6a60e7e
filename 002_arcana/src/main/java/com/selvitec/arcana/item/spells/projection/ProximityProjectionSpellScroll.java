/*
 * A scroll whose cast gives the user one proximity projection keys item carrying Knockback II, and
 * succeeds only when scroll data is present.
 */
package com.selvitec.arcana.item.spells.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;

public class ProximityProjectionSpellScroll extends SpellScroll {
    public ProximityProjectionSpellScroll() {
        super("proximity_projection");
    }

    @Override
    public int getInitialManaCost(){
        return MTConfig.PROXIMITY_PROJECTION_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {

        if(scrollArcana != null){
            ItemStack pp = new ItemStack(ModItems.proximityProjectionKeys.get());
            pp.setCount(1);
            // The Knockback entry is looked up through the user's level, and the item is enchanted
            // at level 2.
            pp.enchant(Utils.getEnchant(Enchantments.KNOCKBACK, user.level()), 2);
            Utils.giveOrDrop(user, pp);
            return true;
        }

        return false;
    }
}

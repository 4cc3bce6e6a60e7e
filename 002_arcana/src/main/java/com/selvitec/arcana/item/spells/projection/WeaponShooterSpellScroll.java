/*
 * A spell scroll whose cast gives the user a new weapon shooter bow through Utils.giveOrDrop, with
 * the mana cost taken from config.
 */
package com.selvitec.arcana.item.spells.projection;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.util.Utils;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WeaponShooterSpellScroll extends SpellScroll {
    public WeaponShooterSpellScroll() {
        super("weapon_shooter");
    }

    @Override
    public int getInitialManaCost(){
        return MTConfig.WEAPON_SHOOTER_MANA_COST;
    }

    @Override
    public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack scroll) {

        // Null scroll data returns false and gives nothing.
        if(scrollArcana != null){
            Utils.giveOrDrop(user, new ItemStack(ModItems.weaponShooterBow.get()));
            return true;
        }

        return false;
    }
}

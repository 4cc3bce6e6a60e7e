/*
 * Scroll spell that grants its caster the borrowed authority effect for a configured time and then
 * lets the potion class send its notice. Its mana price comes from config.
 */
package com.selvitec.arcana.item.spells.mystic;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.spells.SpellScroll;
import com.selvitec.arcana.potion.BorrowedAuthorityPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BorrowedAuthoritySpellScroll extends SpellScroll {
  public BorrowedAuthoritySpellScroll() {
    super("borrowed_authority");
  }

  @Override public int getInitialManaCost() {
    return MTConfig.AUTHORITY_MANA_COST;
  }

  @Override
  public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
    // A missing scroll arcana skips both the buff and the notice, and the cast reports failure.
    if (scrollArcana != null) {
      EffectUtil.buff(user, ModEffects.BORROWED_AUTHORITY.getDelegate(), true, MTConfig.AUTHORITY_TIME);
      BorrowedAuthorityPotion.notifyIfAuthority(user);
      return true;
    }
    return false;
  }
}

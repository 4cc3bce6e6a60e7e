/*
 * Scroll spell that runs the damage replication effect for its caster at a configured mana price
 * and reports the effect's own result.
 */
package com.selvitec.arcana.item.spells.mystic;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.effects.mystic.DamageReplicationSpellEffect;
import com.selvitec.arcana.item.spells.SpellScroll;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class DamageReplicationSpellScroll extends SpellScroll {
    public DamageReplicationSpellScroll() {
        super("damage_replication");
    }

    @Override public int getInitialManaCost() {
        return MTConfig.DAMAGE_REPLICATION_MANA_COST;
    }

    @Override public boolean doSpell(Player user, ScrollArcana scrollArcana, ItemStack itemstack) {
        // Without scroll arcana the effect is never invoked and the cast fails.
        return scrollArcana != null && DamageReplicationSpellEffect.damageReplication(user);
    }
}

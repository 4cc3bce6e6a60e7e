/*
 * Gives an entity under IMMUNITY_EXCHANGE immunity to the damage type that last hurt it, and
 * doubles damage of any other type. Each incoming hit is compared with the stored type and then
 * becomes the new stored type.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ImmunityExchangePotion extends ScrollPotion{
    //Immunity exchange
    //You are immune to the attack source you were most recently hit with if possible, and take 2x damage
    //from a different source.

    protected ImmunityExchangePotion() {
        super(ModEffects.getColorNumber(252, 45, 225));
    }

    public static boolean immunityExchangeLivingHurt(LivingIncomingDamageEvent event){
        LivingEntity e = event.getEntity();
        boolean ret = false;
        if (EffectUtil.hasBuff(e, ModEffects.IMMUNITY_EXCHANGE.getDelegate()) && event.getSource() != e.damageSources().fellOutOfWorld()) {
            //do nothing if no more world
            IArcana playerArcana = (e instanceof Player) ? Utils.getPlayerArcana((Player) e) : null;
            ILivingArcana livingArcana = (e instanceof Player) ? null : Utils.getLivingArcana(e);
            if (playerArcana != null || livingArcana != null) {
                String last = playerArcana != null ? playerArcana.getImmunityDamageType() : livingArcana.getImmunityDamageType();
                // A null or empty record means there was no earlier hit, so the first hit passes
                // unchanged. E.g. hit by A and then A again, the second hit deals 0; a later hit
                // by B deals double and becomes the stored type.
                if (last != null && !last.equals("")) {
                    if (last.equals(event.getSource().getMsgId())) {
                        event.setAmount(0);
                        ret = true;
                    } else {
                        event.setAmount(event.getAmount()*2f);
                        ret = false;
                    }
                }
                if (playerArcana != null) {
                    playerArcana.setImmunityDamageType(event.getSource().getMsgId());
                } else {
                    livingArcana.setImmunityDamageType(event.getSource().getMsgId());
                }
                // Only server players get the updated arcana sent to their client.
                if (e instanceof ServerPlayer) {
                    PlayerManaManager.updateClientArcana(((ServerPlayer) e), playerArcana);
                }
            }
        }
        // True only when the hit was reduced to zero.
        return ret;
    }
}

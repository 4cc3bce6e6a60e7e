/*
 * Grants a player damage-exchange charges and spends one charge per qualifying hit, replacing that
 * hit's damage with a fixed configured amount. addProtectionToUser adds charges to the count held
 * in the player's IArcana. damageExchangeLivingHurt runs only on the server: it reads that count,
 * skips out-of-world and generic-kill damage, settles the configured mana gain or cost, then
 * rewrites the damage and decrements the count. Both methods push the changed IArcana to the
 * client when the player is a ServerPlayer.
 */
package com.selvitec.arcana.effects.exchange;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.util.Utils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;

public class DamageExchangeSpellEffect {
    public static boolean addProtectionToUser(Player player) {
        if(player != null) {
            IArcana pa = Utils.getPlayerArcana(player);
            if (pa != null) {
                // Each cast adds five charges, clamped to the cap: with a cap of 12 and 9 stored,
                // min(12, 14) stores 12. A count already above the cap is lowered to the cap.
                pa.setDamageExchangeUses(Math.min(MTConfig.DAMAGE_EXCHANGE_CAP,pa.getDamageExchangeUses() + 5));
                if(player instanceof ServerPlayer) {
                    PlayerManaManager.updateClientArcana((ServerPlayer) player, pa);
                }
                return true;
            }
        }
        return false;
    }
    public static void damageExchangeLivingHurt(LivingIncomingDamageEvent event) {
        if(!event.getEntity().level().isClientSide()) {
            if (event.getEntity() instanceof Player) {
                Player player = (Player) event.getEntity();
                IArcana pa = Utils.getPlayerArcana(player);
                if (pa != null) {
                    int usesLeft = pa.getDamageExchangeUses();
                    if (usesLeft > 0) {
                        // Damage of these two types passes through at full amount and keeps the
                        // charge.
                        if (!Utils.damageSourceAny(event.getSource(), DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL)) {
                            // A setting of zero leaves canConvert true, so the hit is converted
                            // without touching mana.
                            boolean canConvert = MTConfig.DAMAGE_EXCHANGE_MANA_GAIN >= 0;
                            if (MTConfig.DAMAGE_EXCHANGE_MANA_GAIN > 0) {
                                // The gain scales with whole points of damage. With a gain of 2
                                // and a 7.9 hit, floor gives 7 and adds 14 mana, clamped to
                                // between 0 and the player's max mana.
                                pa.setStoredMana(Math.max(0,
                                        Math.min(pa.getStoredMana() + MTConfig.DAMAGE_EXCHANGE_MANA_GAIN * (int) Math.floor(event.getAmount()),
                                        pa.getMaxMana()
                                )));
                            } else if (MTConfig.DAMAGE_EXCHANGE_MANA_GAIN < 0) {
                                // A negative setting is a cost. The hit is converted only when
                                // drainMana returns exactly the configured value. Otherwise the
                                // damage stays unchanged and no charge is spent.
                                canConvert = (PlayerManaManager.drainMana(player, MTConfig.DAMAGE_EXCHANGE_MANA_GAIN, false, false) == MTConfig.DAMAGE_EXCHANGE_MANA_GAIN);
                            }
                            if (canConvert) {
                                // The amount is replaced outright, not reduced by a factor.
                                event.setAmount((float) MTConfig.DAMAGE_EXCHANGE_REDUCE_TO);
                                pa.setDamageExchangeUses(usesLeft - 1);
                                if(player instanceof ServerPlayer) {
                                    PlayerManaManager.updateClientArcana((ServerPlayer) player, pa);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

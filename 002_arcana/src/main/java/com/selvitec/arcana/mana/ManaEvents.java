/*
 * Static event handlers for players and living entities, each independent and sharing no state.
 * Damage can apply bleeding, right-clicking an unowned arcane circle claims it for the player, and
 * finishing use of a configured buff-clearing item wipes arcana buffs. Cloning copies arcana and
 * settings arcana onto the new player, and login pushes arcana to the client. Sleeping at night
 * without thunder regenerates mana through PlayerManaManager. Most handlers act only on the server
 * side.
 */
package com.selvitec.arcana.mana;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.dataattachments.arcana.IArcana;
import com.selvitec.arcana.dataattachments.livingarcana.ILivingArcana;
import com.selvitec.arcana.dataattachments.settingsarcana.ISettingsArcana;
import com.selvitec.arcana.platform.attachment.Attachments;
import com.selvitec.arcana.platform.event.LivingEntityUseItemEvent;
import com.selvitec.arcana.platform.event.PlayerEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.EquivalentDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ManaEvents
{
    /**
     * Applies bleeding to players only, and only when damage is positive and bleeding is not
     * limited to daggers. With f = 0 nothing happens.
     */
    public static void manaPlayerHurt(LivingEntity entity, float f)
    {
        if(entity instanceof Player player)
        {
            //Bleed on any damage unless restricted to daggers
            if(!MTConfig.BLEEDING_FROM_DAGGER_ONLY && f > 0f)
                EffectUtil.buff(player, ModEffects.BLEEDING.getDelegate(), false, 100);
        }
    }

    public static void rightClickCircle(Player player, BlockPos pos)
    {
        //Ensure server level
        if(!player.level().isClientSide() && pos != null)
        {
            // A circle can be claimed when it is fay, has no caster, or holds the fixed UUID in
            // this condition; a circle owned by someone else is left unchanged.
            if(player.level().getBlockEntity(pos) instanceof ArcaneCircleTileEntity mte && (mte.isFay() || mte.getCasterUUID() == null || mte.getCasterUUID().equals(UUID.fromString("00000000-0000-0000-0000-000000000000"))))
            {
                mte.setCasterUUID(player.getUUID());

                // For a displacement circle with both target dimension and location set, the
                // circle at the target also gets this caster so both ends share an owner. If
                // getTargetTE returns null, only this end is claimed.
                if(mte instanceof EquivalentDisplacementArcaneCircleTileEntity)
                {
                    if(((EquivalentDisplacementArcaneCircleTileEntity) mte).getTargetDimension() != null && ((EquivalentDisplacementArcaneCircleTileEntity) mte).getTargetLocation() != null)
                    {
                        EquivalentDisplacementArcaneCircleTileEntity tte = ((EquivalentDisplacementArcaneCircleTileEntity) mte).getTargetTE(((EquivalentDisplacementArcaneCircleTileEntity) mte).getTargetLocation(), ((EquivalentDisplacementArcaneCircleTileEntity) mte).getTargetDimension());
                        if(tte != null)
                            tte.setCasterUUID(player.getUUID());
                    }
                }
            }
        }
    }

    public static void drinkMilk(LivingEntityUseItemEvent.Finish event)
    {
        LivingEntity e = event.getEntity();
        // The item must be in the BUFF_CLEAR_ITEMS list and the entity must be server side.
        if(EffectUtil.inItemBlacklist(event.getItem().getItem(), MTConfig.BUFF_CLEAR_ITEMS, event.getEntity().level()) && !e.level().isClientSide())
        {
            //Milk Events
            if(e instanceof Player)
            {
                IArcana arcana = Utils.getPlayerArcana((Player) e);

                if(arcana != null)
                {
                    arcana.clearBuffs();
                    // Player arcana changes are pushed to the client so the cleared buffs show
                    // there.
                    if(e instanceof ServerPlayer) PlayerManaManager.updateClientArcana((ServerPlayer) e, arcana);

                }
            }
            // Runs for every living entity, players included, so a player loses living-arcana
            // buffs as well; this part is not synced to the client.
            ILivingArcana arcana = Utils.getLivingArcana(e);
            if(arcana != null)
            {
                arcana.clearBuffs();
            }
        }
    }

    public static void arcanaClone(PlayerEvent.Clone event)
    {
        if(event.isWasDeath())
        {
            if(Attachments.has(event.getOriginal(), DataAttachments.PLAYER_ATTACHMENTS))
            {
            }
        }

        // The copy runs on every clone, not only after death, and the new player's arcana is
        // synced to the client at once.
        Player oldPlayer = event.getOriginal();
        IArcana arcana = Utils.getPlayerArcana(event.getEntity());
        arcana.copyArcana(Utils.getPlayerArcana(oldPlayer));
        PlayerManaManager.updateClientArcana((ServerPlayer) event.getEntity(), arcana);

        ISettingsArcana settingsArcana = Utils.getSettingsArcana(event.getEntity());
        settingsArcana.copyArcana(Utils.getSettingsArcana(oldPlayer));
    }

    public static void arcanaLogin(Player player)
    {
        if(!player.level().isClientSide())
        {
            PlayerManaManager.updateClientArcana((ServerPlayer) player, Utils.getPlayerArcana(player));
        }
    }

    public static void arcanaSleep(Player player)
    {
        if(!player.level().isClientSide())
        {
            // The clock is reduced to time of day, e.g. 36000 % 24000 = 12000, which is below
            // 12500, so mana regenerates; 12600 falls outside both ranges and gives none.
            long time = player.level().getOverworldClockTime() % 24000L;
            if((time > 23998L || time < 12500L) && !player.level().isThundering())
            {
                PlayerManaManager.regenMana(player, true);
            }
        }
    }
}

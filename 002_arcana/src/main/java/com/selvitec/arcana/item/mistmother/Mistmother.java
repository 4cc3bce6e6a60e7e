/*
 * Runs a held-use ability. While the item is held in use from the main hand, each server tick
 * looks up this player's entry in a static map keyed by UUID. If no ball is recorded for the
 * player and the cooldown effect is absent, the tick drains mana and launches a ball entity from
 * the eyes along the look direction, then applies the cooldown. Releasing use clears the recorded
 * ball, so the next hold can launch another. Either callback creates the map entry on first touch,
 * so neither relies on the other having run first.
 */
package com.selvitec.arcana.item.mistmother;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.entity.arcane_circle.MistmotherBallEntity;
import com.selvitec.arcana.item.GrowSwordItem;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.networking.ItemAbilityPacket;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Mistmother extends GrowSwordItem implements ConfigDurability {
    /**
     * Holds one storage per player UUID and is shared by every instance of the item. Lookups and
     * insertions are done inside synchronized blocks on this map.
     */
    public static HashMap<UUID, MistmotherStorage> staffs = new HashMap<>();

    public Mistmother() {
        super(ToolMaterial.IRON, -2.4F, 3, MTConfig.POWER_CONSOLIDATION_DURABILITY);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand begins continuous use, so onUseTick never fires for an off-hand
        // press, even though SUCCESS is still returned.
        if(hand==InteractionHand.MAIN_HAND) {
            player.startUsingItem(InteractionHand.MAIN_HAND);
        }
        return InteractionResult.SUCCESS;
    }

    public int getUseDuration(ItemStack stack,LivingEntity e) {
        // 72000 ticks is an hour at 20 ticks per second, so use effectively lasts until the player
        // releases.
        return 72000;
    }
    @Override
    public void onUseTick(Level level, LivingEntity player, ItemStack stack, int count) {
        // The map lookup runs before the side check, so the client side also creates entries, but
        // only the server side ever fills the ball field.
        MistmotherStorage storage=null;
        synchronized (staffs) {
            if(staffs.containsKey(player.getUUID())) {
                storage = staffs.get(player.getUUID());
            }else{
                storage= new MistmotherStorage();
                staffs.put(player.getUUID(),storage);
            }
        }
        if (!player.level().isClientSide()) {
            // The arcana read here also supplies the damage passed to the ball.
            SwordArcana arcana=Utils.getSwordArcana(stack);
            Utils.setSwordArcana(stack,arcana);
            if (player instanceof Player) {
                // Once a ball is recorded, later ticks of the same hold do nothing, which limits
                // each hold to at most one ball.
                if (storage.ball==null) {
                    if (!EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate())) {
                        // The ball launches only when the amount drained equals the full
                        // configured cost.
                        if(PlayerManaManager.drainMana(((Player)player), MTConfig.KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST,false,false)==MTConfig.KINGSBRAND_MISTMOTHER_ABILITY_MANA_COST) {
                            // Indexes 0 to 5 are all read as colours, so the setting list needs at
                            // least six entries.
                            List<Integer> settings=ArcanaSettings.getIntSettings((Player)player,ArcanaSettings.Spell.MISTMOTHER_BALL);
                            storage.ball = new MistmotherBallEntity(player.level(), player,Utils.colorConvert(settings.get(0)),  Utils.colorConvert(settings.get(1))
                                    , Utils.colorConvert(settings.get(2)), 0.3F, Utils.colorConvert(settings.get(3)), Utils.colorConvert(settings.get(4)), Utils.colorConvert(settings.get(5)), 0, arcana.getAttackDamage());
                            Vec3 eye=player.getEyePosition(1);
                            storage.ball.setPos(eye.x,eye.y,eye.z);
                            // The normalised look vector is scaled to 0.3, so the ball moves 0.3
                            // blocks per tick in the look direction.
                            storage.ball.setDeltaMovement(player.getLookAngle().normalize().scale(0.3f));
                            player.level().addFreshEntity(storage.ball);
                            // The cooldown goes on only after a successful launch, so a failed
                            // mana drain leaves no cooldown.
                            EffectUtil.buff(player, ModEffects.CM_COOLDOWN.getDelegate(), false, MTConfig.MISTMOTHER_KINGSBRAND_POWER_COOLDOWN);
                        }
                    }else{
                        // This sends the remaining cooldown on every tick of the hold while the
                        // effect lasts and no ball is recorded.
                        ItemAbilityPacket.cooldownMessage((Player)player,((Player)player).getEffect(ModEffects.CM_COOLDOWN.getDelegate()).getDuration());
                    }
                }
            }
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity player, int useTicks) {
        MistmotherStorage storage;
        synchronized (staffs) {
            if(staffs.containsKey(player.getUUID())) {
                storage = staffs.get(player.getUUID());
            }else{
                storage= new MistmotherStorage();
                staffs.put(player.getUUID(),storage);
            }
        }
        // This drops only the stored reference. The launched entity stays in the level.
        storage.ball=null;
        return true;
    }
    @Override
    public int getMaxDamage(ItemStack stack) {
        return MTConfig.POWER_CONSOLIDATION_DURABILITY;
    }

    /**
     * Blocks repair by combining two of these items.
     */
    public boolean isCombineRepairable(ItemStack stack){return false;}

    /**
     * Mutable per-player slot for the ball launched by the current hold. It is an inner class, so
     * each instance is tied to a Mistmother instance.
     */
    public class MistmotherStorage{
        public MistmotherBallEntity ball=null;
    }
}

/*
 * Turns a strengthened weapon into the Usurper's Edge and runs that sword's damage logic.
 * Right-clicking the weapon inside a dragon breath cloud shrinks the cloud and swaps the held
 * weapon for a new edge with no stored damage. While the edge is used to block, incoming damage is
 * stored as attack damage in its sword data component, up to a configured cap. On the edge's next
 * hit, the damage is rebuilt from the weapons the target holds plus the stored damage, which may
 * be paid for with mana, and then the stored damage resets. An edge attack against a blocking
 * target discards its stored damage.
 */
package com.selvitec.arcana.effects.projection;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.sword.SwordArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.event.LivingIncomingDamageEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.level.Level;

public class UsurpersEdgeEffect {
    public static void usurpersEdgeOnRightClick(Player player){
        ItemStack s = player.getMainHandItem();
        // blacklisted is inverted by the config toggle, so the held weapon's list membership can
        // either forbid or be required for conversion.
        if (player.level() != null && !player.level().isClientSide() && Utils.isWeapon(s.getItem()) && StrengtheningSpellEffect.getStrengthened(s) > 0 && !blacklisted(s, player.level())){
            //look for dragon breath clouds around the player
            List<AreaEffectCloud> list = player.level().getEntitiesOfClass(AreaEffectCloud.class, player.getBoundingBox().inflate(2.0), e -> e != null && e.isAlive() && e.getOwner() instanceof EnderDragon);
            if (!list.isEmpty()) {
                // Only the first matching cloud is used, and each conversion shrinks its radius by
                // 0.5.
                AreaEffectCloud areaeffectcloudentity = list.get(0);
                areaeffectcloudentity.setRadius(areaeffectcloudentity.getRadius()-0.5f);
                ItemStack usurpers_edge = new ItemStack(ModItems.usurpers_edge.get());
                SwordArcana arcana = Utils.getSwordArcana(usurpers_edge);
                // The new edge starts with zero stored damage, since damage is stored only by
                // blocking.
                arcana.setAttackDamage(0);
                Utils.setSwordArcana(usurpers_edge, arcana);
                if (MTConfig.USURPERS_EDGE_UNBREAKABLE){
                    usurpers_edge.set(DataComponents.UNBREAKABLE, Unit.INSTANCE);

                }
                turnSwordIntoItem(player, usurpers_edge);
                ModTriggers.USURPERS_EDGE.get().trigger((ServerPlayer) player);
            }
        }
    }

    public static void turnSwordIntoItem(Player player, ItemStack change){
        // The selected slot is emptied first so that the new stack can go into that same slot; if
        // adding fails, the edge is dropped at the player instead of being lost.
        player.getInventory().removeItemNoUpdate(player.getInventory().getSelectedSlot());
        if (!player.getInventory().add(player.getInventory().getSelectedSlot(), change)){
            player.drop(change, false, Prediction.SERVER_ONLY);
        }
    }
    public static void usurpersEdgeLivingHurt(LivingIncomingDamageEvent event){
        Entity e = event.getSource().getEntity();
        LivingEntity target = event.getEntity();
        if (e instanceof Player && !e.level().isClientSide() && target != null && event.getAmount() > 0){
            Player player = (Player) e;
            if (player.getMainHandItem().getItem() instanceof UsurpersEdge){
                // The base damage ignores the normal hit amount and is taken from whichever of the
                // target's hands yields more, so the edge hits harder against armed targets.
                float d1 = UsurpersEdge.calculateDamageFromWeapon(target.getMainHandItem());
                float d2 = UsurpersEdge.calculateDamageFromWeapon(target.getOffhandItem());
                d1 = Math.max(d1, d2);
                SwordArcana arcana = Utils.getSwordArcana(player.getMainHandItem());
                if (arcana != null){
                    int mana = getManaCostUsurpersEdge(player.getMainHandItem(), player);
                    // When the computed mana cost is zero or less, the stored damage is added in
                    // full.
                    if (mana <= 0){
                        d1 += arcana.getAttackDamage();
                    } else if (PlayerManaManager.drainMana(player, mana, false, false) == mana){
                        d1 += getDamageFromManaUsurpersEdge(mana);
                    }
                    // Stored damage resets after every qualifying hit, whether or not the mana was
                    // paid.
                    arcana.setAttackDamage(0);
                }
                Utils.setSwordArcana(player.getMainHandItem(), arcana);
                // Replaces the event's amount rather than adding to it.
                event.setAmount(d1);
                EffectUtil.buff(target, ModEffects.WOUNDED.getDelegate(), false, MTConfig.USURPERS_EDGE_WOUND_TICKS);
                if (target instanceof ServerPlayer){
                    ((ServerPlayer) target).sendOverlayMessage(Component.translatable("selvitec.arcana.usurpers_edge.wounded"));
                }
            }
        }
    }

    /**
     * The cost is the configured mana per damage times the stored damage, truncated to an int and
     * limited to the mana the player has.
     */
    public static int getManaCostUsurpersEdge(ItemStack stack, Player player){
        SwordArcana arcana = Utils.getSwordArcana(stack);
        int mana = 0;
        mana = (int)(MTConfig.USURPERS_EDGE_MANA_PER_DAMAGE * arcana.getAttackDamage());
        return Math.min(mana, PlayerManaManager.countMana(player));
    }

    /**
     * The inverse of the cost formula, turning mana paid back into damage.
     */
    public static double getDamageFromManaUsurpersEdge(int mana){
        return mana/MTConfig.USURPERS_EDGE_MANA_PER_DAMAGE;
    }

    /**
     * Blocking is identified by the edge being in use with the BLOCK use animation.
     */
    public static boolean isBlockingWithEdge(LivingEntity target){
        return target.isUsingItem() && target.getUseItem().getItem() instanceof UsurpersEdge && target.getUseItem().getItem().getUseAnimation(target.getUseItem()) == ItemUseAnimation.BLOCK;
    }
    public static void usurpersEdgeLivingAttack(LivingIncomingDamageEvent event){
        LivingEntity target = event.getEntity();
        if (!target.level().isClientSide() && isBlockingWithEdge(target)){
            // Each blocked hit costs the edge one point of durability.
            target.getUseItem().hurtAndBreak(1, target, EquipmentSlot.MAINHAND);
            SwordArcana arcana = Utils.getSwordArcana(target.getUseItem());
            // For example, with a factor of 0.5, 3 stored damage and an 8 damage hit, the stored
            // damage becomes 7, limited by the attack cap.
            arcana.setAttackDamage(Math.min(MTConfig.USURPERS_EDGE_ATTACK_CAP, arcana.getAttackDamage() + event.getAmount()*(float)MTConfig.USURPERS_EDGE_STORED_FACTOR));
            Utils.setSwordArcana(target.getUseItem(), arcana);
        }
        Entity e = event.getSource().getEntity();
        // An attacker holding the edge loses its stored damage when it hits a target that is
        // blocking.
        if (e instanceof LivingEntity && ((LivingEntity) e).getMainHandItem().getItem() == ModItems.usurpers_edge.get() && target.isBlocking()){
            SwordArcana arcana = Utils.getSwordArcana(((LivingEntity) e).getMainHandItem());
            arcana.setAttackDamage(0);
            Utils.setSwordArcana(((LivingEntity) e).getMainHandItem(), arcana);
        }
    }

    /**
     * With the toggle on, the list acts as a blacklist and listed items are refused; with it off,
     * only listed items are allowed.
     */
    public static boolean blacklisted(ItemStack s, Level level){
        List<? extends String> blacklist = MTConfig.USURPERS_EDGE_SWORD_BLACKLIST;
        boolean bl = MTConfig.USURPERS_EDGE_BLACKLIST_TOGGLE;
        boolean in = EffectUtil.inItemBlacklist(s.getItem(), blacklist, level);
        return (bl ? in : !in);

    }
}

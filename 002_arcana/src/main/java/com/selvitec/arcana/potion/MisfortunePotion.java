/*
 * A neutral effect handled through static methods that receive events or entities. On every fourth
 * server tick, the effect level minus the highest venom value held in VenomItem stacks drives four
 * separate random rolls: provoking a nearby mob, dropping one item, lunging forward, and a
 * lightning strike. Breaking blocks wears the main-hand item by the level divided by a config
 * divisor, and kills by an affected entity lose that many random drops. Removal of the effect is
 * cancelled while the entity holds something in its main hand.
 */
package com.selvitec.arcana.potion;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.venom.VenomArcana;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.item.venom.VenomItem;
import com.selvitec.arcana.platform.event.BreakBlockEvent;
import com.selvitec.arcana.platform.event.LivingDropsEvent;
import com.selvitec.arcana.platform.event.MobEffectEvent;
import com.selvitec.arcana.platform.transfer.ResourceHandler;
import com.selvitec.arcana.platform.transfer.item.ItemResource;
import com.selvitec.arcana.platform.transfer.item.ItemUtil;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class MisfortunePotion extends MobEffect {

    protected MisfortunePotion() {
        super(MobEffectCategory.NEUTRAL, ModEffects.getColorNumber(22, 22, 22));
        // effectIcon is a static field, so each construction replaces whatever value it held
        // before.
        EffectUtil.effectIcon = Identifier.fromNamespaceAndPath("selvitec", "textures/effects/misfortune.png");
    }

    public static void venomPotionRemove(MobEffectEvent.Remove event) {
        // Only MISFORTUNE is affected; the entity losing it keeps the effect as long as its main
        // hand is not empty.
        if(event.getEffectInstance().getEffect().value() == ModEffects.MISFORTUNE.get()) {
            if(!event.getEntity().getMainHandItem().isEmpty()) {
                event.setCanceled(true);
            }
        }
    }

    public static void misfortuneLivingUpdate(LivingEntity living) {
        // Runs only when the shared tick counter is a multiple of 4, so a quarter of server ticks.
        if(EffectUtil.hasBuff(living, ModEffects.MISFORTUNE.getDelegate()) && !living.level().isClientSide() && ServerHandler.tickCounter % 4 == 0) {
            int level = EffectUtil.getBuffLevel(living, ModEffects.MISFORTUNE.getDelegate());
            // Venom offsets the effect, e.g. level 5 with best venom 2 leaves 3; nothing happens
            // at 0 or below.
            level -= getMaxVenom(living);
            if(level > 0) {
                double lightningchance = MTConfig.VENOM_MISFORTUNE_LIGHTNING_CHANCE;
                double dropitemchance = MTConfig.VENOM_MISFORTUNE_DROP_CHANCE;
                double aggrochance = MTConfig.VENOM_MISFORTUNE_AGGRO_CHANCE;
                double tripchance = MTConfig.VENOM_MISFORTUNE_TRIP_CHANCE;
                float aggro = living.getRandom().nextFloat();
                float trip = living.getRandom().nextFloat();
                float drop = living.getRandom().nextFloat();
                float lightning = living.getRandom().nextFloat();
                // Each chance is scaled by the square root of the remaining level, e.g. a
                // configured 0.01 at level 3 becomes about 0.0173; the four rolls are independent,
                // so several outcomes can occur in one pass.
                if(aggro < aggrochance * Math.sqrt(level)) {
                    // The box reaches 40 blocks horizontally and 10 vertically each way, and one
                    // random mob inside gets this entity as its last attacker.
                    int range = 40;
                    AABB aabb = new AABB(living.getX() - range, living.getY() - 10, living.getZ() - range, living.getX() + range, living.getY() + 10, living.getZ() + range);
                    List<Mob> lst = living.level().getEntitiesOfClass(Mob.class, aabb);
                    if (lst.size() > 0) {
                        lst.get(living.getRandom().nextInt(lst.size())).setLastHurtByMob(living);
                    }
                }
                if(drop < dropitemchance * Math.sqrt(level)) {
                    ResourceHandler<ItemResource> inv = Utils.getInventory(living);
                    if(inv != null && inv.size() > 0) {
                        // A random slot may be empty, in which case nothing drops; stacks that
                        // have their own inventory are skipped, and a copy of one item is spawned
                        // only if exactly one was extracted.
                        int slot = living.getRandom().nextInt(inv.size());
                        ItemStack s = ItemUtil.getStack(inv, slot);
                        if (!s.isEmpty() && Utils.getInventory(s) == null && Utils.extractItem(inv, slot, s, 1) == 1) {
                            living.spawnAtLocation((ServerLevel) living.level(), s.copyWithCount(1), 1);
                        }
                    }
                }
                if(trip < tripchance * Math.sqrt(level)) {
                    Vec3 motion = living.getDeltaMovement();
                    double motionX = motion.x();
                    double motionY = motion.y();
                    double motionZ = motion.z();
                    // Twice the horizontal look direction is added while vertical motion is kept,
                    // pushing the entity forward.
                    motionX += living.getLookAngle().x() * 2;
                    motionZ += living.getLookAngle().z() * 2;
                    living.needsSync = true;
                    living.setDeltaMovement(motionX, motionY, motionZ);
                }
                if(lightning < lightningchance * Math.sqrt(level)) {
                    LightningBolt lightningb = EntityTypes.LIGHTNING_BOLT.create(living.level(), EntitySpawnReason.EVENT);
                    if(lightningb != null) {
                        // The bolt is placed at the entity's position, and setVisualOnly(false)
                        // makes it a real strike, not just an effect.
                        lightningb.moveOrInterpolateTo(new Vec3(living.getX(), living.getY(), living.getZ()), lightningb.getYRot(), lightningb.getXRot());
                        lightningb.setVisualOnly(false);
                        ((ServerLevel) living.level()).addFreshEntity(lightningb);
                    }
                }
            }
        }

    }

    public static void misfortuneBreakEvent(BreakBlockEvent event) {
        if(EffectUtil.hasBuff(event.getPlayer(),  ModEffects.MISFORTUNE.getDelegate()) && !event.getPlayer().level().isClientSide()) {
            // Integer division, e.g. level 3 with divisor 2 gives 1 point of main-hand wear, and
            // level 1 gives 0.
            int level = EffectUtil.getBuffLevel(event.getPlayer(), ModEffects.MISFORTUNE.getDelegate()) / MTConfig.VENOM_TOOL_BREAK_DIVISOR;
            event.getPlayer().getItemInHand(InteractionHand.MAIN_HAND).hurtAndBreak(level, event.getPlayer(), EquipmentSlot.MAINHAND);
        }
    }

    public static void misfortuneLootEvent(LivingDropsEvent event) {
        Entity base = event.getSource().getEntity();
        if(base instanceof LivingEntity && !base.level().isClientSide() && EffectUtil.hasBuff((LivingEntity)base, ModEffects.MISFORTUNE.getDelegate())) {
            // The killer is the damage source's entity; e.g. level 4 with divisor 2 removes two
            // random drops, and removal stops early once the drop list is empty.
            int level = EffectUtil.getBuffLevel((LivingEntity)base, ModEffects.MISFORTUNE.getDelegate()) / MTConfig.VENOM_LOOT_DIVISOR;
            for(int i = 0; i < level; i++) {
                if(event.getDrops().size() > 0) {
                    int ind = ((LivingEntity) base).getRandom().nextInt(event.getDrops().size());
                    event.getDrops().remove(ind);
                }
            }
        }
    }

    /**
     * Returns the highest venom among VenomItem stacks in the entity's inventory, or 0 when there
     * is no inventory, no such stack, or no arcana data; since only larger values replace it,
     * negative venom never counts.
     */
    public static int getMaxVenom(LivingEntity living) {
        ResourceHandler<ItemResource> inventory = Utils.getInventory(living);
        int maxvenom = 0;
        if(inventory != null) {
            for (int i = 0; i < inventory.size(); i++) {
                ItemStack s = ItemUtil.getStack(inventory, i);
                if (!s.isEmpty()) {
                    if (s.getItem() instanceof VenomItem) {
                        VenomArcana arcana = Utils.getVenomArcana(s);
                        if (arcana != null && arcana.getVenom() > maxvenom) {
                            maxvenom = arcana.getVenom();
                        }
                    }
                }
            }
        }
        return maxvenom;
    }
}

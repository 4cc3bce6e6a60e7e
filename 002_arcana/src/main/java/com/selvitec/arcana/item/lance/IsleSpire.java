/*
 * A lance that, when used from the main hand while crouching, places an IsleSpireEntity at the
 * targeted block face instead of charging. Any other use falls through to the LanceItem charge.
 * While a mounted rider charges and any entity in range passes Kingsbrand::specialTarget, a
 * transient speed modifier goes on the living mount; releasing the lance takes it off the current
 * mount. simulateHit measures a stack's strike by running LanceItem.attack from a fake player
 * against a FakeSkeleton.
 */
package com.selvitec.arcana.item.lance;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.lance.LanceArcana;
import com.selvitec.arcana.entity.arcane_circle.IsleSpireEntity;
import com.selvitec.arcana.entity.butterfly.SafeFakePlayer;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.platform.common.ConfigDurability;
import com.selvitec.arcana.util.FakeSkeleton;
import com.selvitec.arcana.util.Utils;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class IsleSpire extends LanceItem implements ConfigDurability {

    public static final Identifier speedlance = Identifier.fromNamespaceAndPath("selvitec", "isle_spire_speed");

    public static final String MT_ATTACK_DAMAGE = "selvitec_isle_spire_attack";
    public static final String MT_WEIGHT = "selvitec_isle_spire_weight";

    public IsleSpire() {
        // The durability supplier reads the config value, the damage supplier gives 10 and the
        // weight supplier gives 2.
        super(()-> MTConfig.POWER_CONSOLIDATION_DURABILITY, ()->10d,()->2d);
    }

    @Override
    public InteractionResult use(Level world, Player player, InteractionHand hand) {
        if(player.isDiscrete()&&hand==InteractionHand.MAIN_HAND){
            if(!world.isClientSide()){
                // SOURCE_ONLY lets the ray stop on fluid source blocks, so the entity can be
                // placed against water.
                BlockHitResult result = getPlayerPOVHitResult(world, player, ClipContext.Fluid.SOURCE_ONLY);
                // A miss gives PASS only on the server; the client still answers SUCCESS below.
                if(result.getType() == HitResult.Type.MISS){
                    return InteractionResult.PASS;
                }
                // The copy is taken before shrinking, so the entity keeps the stack with its
                // components even after the held stack empties.
                ItemStack placedStack = player.getMainHandItem().copy();
                IsleSpireEntity placed = new IsleSpireEntity(world,player,1f,placedStack);
                // This is the neighbouring block on the face that was hit. A hit on the top of
                // (4,63,-2) gives the centre point (4.5,64.5,-1.5).
                BlockPos position = result.getBlockPos().relative(result.getDirection());
                placed.setPos(position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5);
                world.addFreshEntity(placed);
                player.getMainHandItem().shrink(1);
            }
            return InteractionResult.SUCCESS;
        } else {
            return super.use(world, player, hand);
        }
    }
    @Override
    public int getMaxDamage(ItemStack stack) {
        return MTConfig.POWER_CONSOLIDATION_DURABILITY;
    }

    @Override
    public void onUseTick(Level level, LivingEntity lv, ItemStack stack, int count) {
        if(stack.getItem() instanceof IsleSpire){
            if(lv.getVehicle()!=null&&lv.getVehicle() instanceof LivingEntity vehicle){
                // The search box is the rider's box grown by the configured range. Calling this
                // every tick is harmless because addspeed adds the modifier only once.
                if(!lv.level().getEntitiesOfClass(LivingEntity.class,lv.getBoundingBox().inflate(MTConfig.ISLE_SPIRE_RANGE), Kingsbrand::specialTarget).isEmpty()){
                    addspeed(vehicle,true);
                }
            }
        }
        // The super call still runs the strike check, so a hit can end the charge in the same
        // tick.
        super.onUseTick(level, lv, stack, count);
    }



    public static float simulateHit(ItemStack stack, Level world){
        // The result stays 3 when there is no stack or the world is not a ServerLevel.
        float ret = 3;
        int health = 5_000_000;
        if(stack!=null&&world instanceof ServerLevel serverLevel){
            // A copy is used so that the durability the strike costs comes off a throwaway stack.
            ItemStack copy = stack.copy();
            FakeSkeleton target = new FakeSkeleton(world);
            target.h = health;
            Player fakePlayer = SafeFakePlayer.createFakePlayerIfNull(serverLevel);
            fakePlayer.setItemInHand(InteractionHand.MAIN_HAND,copy);
            Kingsbrand.updateAttr(copy,fakePlayer, EquipmentSlot.MAINHAND);
            fakePlayer.attackStrengthTicker = 1000;
            ((LanceItem)copy.getItem()).attack(fakePlayer, target);
            // The result is the starting value minus what h holds after the attack.
            ret = health - target.h;
        }

        return ret;
    }
    /**
     * ADD_MULTIPLIED_TOTAL scales the final speed by (1 + factor). With a factor of 0.5, a speed
     * of 0.2 becomes 0.3.
     */
    public static void addspeed(LivingEntity living, boolean add) {
        AttributeModifier modifier = new AttributeModifier(speedlance,
                MTConfig.ISLE_SPIRE_SPEED_FACTOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        AttributeInstance attr = living.getAttribute(Attributes.MOVEMENT_SPEED);
        if(attr!=null){
            // Checking by id keeps adding idempotent, since the attribute rejects a second
            // modifier with the same id. Removing a modifier that is absent is also skipped.
            boolean hasSpeed = attr.hasModifier(speedlance);
            if(add){
                if(!hasSpeed){
                    // The modifier is transient, so it is not saved with the entity.
                    attr.addTransientModifier(modifier);
                }
            } else {
                if(hasSpeed){
                    attr.removeModifier(modifier);
                }
            }
        }

    }
    @Override
    public boolean releaseUsing(ItemStack stack, Level world, LivingEntity player, int timeLeft) {
        if(player.getVehicle() instanceof LivingEntity vehicle){
            addspeed(vehicle,false);
        }
        return super.releaseUsing(stack, world, player, timeLeft);
    }

    public double getAttackDamage(ItemStack stack){
        LanceArcana arcana = Utils.getLanceArcana(stack);
        // A stack without the component counts as 1. Otherwise the component's damage is added on
        // top of 1.
        return arcana == null ? 1 : (1+arcana.getAttackDamage());
    }
    public double getWeight(ItemStack stack){
        LanceArcana arcana = Utils.getLanceArcana(stack);
        // A stack without the component weighs 2.
        return arcana == null ? 2 : (arcana.getWeight());
    }


}

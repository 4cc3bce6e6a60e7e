/*
 * Implements an item that carries a venom count in a data component and spawns VenomEntity
 * instances. Used on a block, it places an entity beside the clicked face, carrying the stack's
 * venom, and consumes one item. Used on a living target while the stack holds no venom, it
 * attaches an entity riding that target, at most one per target. getVenom and setVenom read and
 * write the count through Utils.
 */
package com.selvitec.arcana.item.venom;

import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.datacomponents.venom.VenomArcana;
import com.selvitec.arcana.entity.venom.VenomEntity;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class VenomItem extends ItemBase  {

    public VenomItem() {
        // Every new stack starts with a venom count of 0.
        super(new Properties().component(DataComponents.VENOM_COMPONENT.get(),  new VenomArcana(0)));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flagIn) {


        super.appendHoverText(stack, context, display, tooltip, flagIn);


        Item item = stack.getItem();
        if (item instanceof VenomItem) {

            VenomArcana venomArcana = Utils.getVenomArcana(stack);

            if (venomArcana != null) {

                String venom = "" + venomArcana.getVenom();
                // The translated label is resolved to plain text when the tooltip is built, then
                // joined with the count.
                tooltip.accept(Component.literal(  Component.translatable("selvitec.arcana.venom").getString()+": "+venom));
            }
        }
    }


    public InteractionResult useOn(UseOnContext context) {

        Level worldIn = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        InteractionHand hand = context.getHand();
        Direction facing = context.getClickedFace();

        if (!worldIn.isClientSide()) {

            VenomItem.setVenom(player.getItemInHand(hand), VenomItem.getVenom(player.getItemInHand(hand)));
            VenomEntity entity = new VenomEntity(worldIn);
            Vec3 place = EffectUtil.fromBlockPos(pos.relative(facing));
            // The entity spawns in the block next to the clicked face, offset 0.5 to 0.8 on x and
            // z, with a random yaw.
            entity.moveOrInterpolateTo(new Vec3(place.x + 0.5 + Math.random() * 0.3, place.y, place.z + 0.5 + Math.random() * 0.3), (float) (Math.random() * 360), 0f);
            // The venom is read before shrink(1), while the stack still holds the item, because a
            // single-item stack becomes empty afterwards.
            entity.venom = VenomItem.getVenom(player.getItemInHand(hand));

            worldIn.addFreshEntity(entity);
            player.getItemInHand(hand).shrink(1);
        }

        return InteractionResult.SUCCESS;
    }

    public InteractionResult interactLivingEntity(ItemStack stack, Player playerIn, LivingEntity target, InteractionHand hand) {

        if (!target.level().isClientSide()) {
            // The count comes from the stack in the given hand, not from the stack parameter.
            int venom = VenomItem.getVenom(playerIn.getItemInHand(hand));
            boolean hasworm = false;

            // detect worm riding
            for (int i=0; i<target.getPassengers().size(); i++) {
                if (target.getPassengers().get(i) instanceof VenomEntity) {
                    hasworm = true;
                }

            }


            // An entity is attached only if the stack's venom is zero or negative, the target is
            // not itself a VenomEntity, and no VenomEntity already rides it.
            if (venom <= 0 && !(target instanceof VenomEntity) && !hasworm) {
                VenomEntity entity = new VenomEntity(target.level());
                // The entity is placed at eye height, shifted half the standing width on x, with
                // the target's yaw and pitch plus 90.
                entity.moveOrInterpolateTo(new Vec3(target.getX()-target.getDimensions(Pose.STANDING).width()/2, target.getY()+target.getEyeHeight(), target.getZ()), target.yRot, target.xRot+90f);
                target.level().addFreshEntity(entity);
                entity.startRiding(target, true, true);

                playerIn.getItemInHand(hand).shrink(1);
            }
        }
        // SUCCESS is returned even when no entity was attached or the call ran on the client.
        return InteractionResult.SUCCESS;
    }

    public static int getVenom(ItemStack stack) {

        VenomArcana arcana = Utils.getVenomArcana(stack);
        return arcana.getVenom();
    }

    public static void setVenom(ItemStack stack, int venom) {
        VenomArcana arcana = Utils.getVenomArcana(stack);
        arcana.setVenom(venom);
        // The changed data object is written back through Utils so that the new count is stored on
        // the stack.
        Utils.setVenomArcana(stack, arcana);
    }

}

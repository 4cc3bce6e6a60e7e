/*
 * Connects item rendering hooks for several custom items. It holds a lazily built renderer object,
 * picks custom arm poses while certain items are in use, and shifts the first-person hand for
 * others. getRenderer must have run before render does anything, because render forwards only to
 * an already stored object that implements IEntityAwareRenderer.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.item.spells.projection.HoardGate.HoardGateGauntlet;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.IEntityAwareRenderer;
import com.selvitec.arcana.render.pose.ModPoses;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public class MagicalItemRender implements IClientItemExtensions, IEntityAwareRenderer {
    public Object bewlr;
    private Supplier<?> factory;


    public MagicalItemRender(BiFunction<BlockEntityRenderDispatcher, EntityModelSet, ?> constructor){
        // The dispatcher and entity models are read from Minecraft when the factory runs, not when
        // this object is built.
        factory = ()->constructor.apply(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
    }

    public MagicalItemRender (Supplier<?> constructor) {
        factory = constructor;
    }

    @Nullable
    public Object getRenderer(){
        // The object is built once and reused while it is non-null. A null factory leaves the
        // field null. A factory that returns null is called again on the next call.
        if(bewlr == null && factory != null)
            bewlr = factory.get();
        return bewlr;
    }

    @Override
    @Nullable
    public HumanoidModel.ArmPose getArmPose(LivingEntity entityLiving, InteractionHand hand, ItemStack itemStack) {
        // Matchlock gets the proxy pose in either hand, while UsurpersEdge below gets its pose
        // only in the main hand. Other items, and entities not using an item, get null.
        if(entityLiving.isUsingItem() && entityLiving.getUseItem().equals(itemStack) && itemStack.getItem() instanceof Matchlock){
            return ModPoses.SelvitecArcana_ARMPOSE_PROXY.getValue();
        }
        if(entityLiving.isUsingItem() && hand==InteractionHand.MAIN_HAND && entityLiving.getUseItem().equals(itemStack) && itemStack.getItem() instanceof UsurpersEdge){
            return ModPoses.SelvitecArcana_USURPERS_EDGE_ARMPOSE_PROXY.getValue();
        }
        return null;
    }

    @Override
    public boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
        // Applies only while the use is still counting down and the held stack is the one being
        // used.
        if(player.isUsingItem() && player.getUseItemRemainingTicks() > 0 && player.getUseItem().equals(itemInHand) && (itemInHand.getItem() instanceof Replica || itemInHand.getItem() instanceof UsurpersEdge || itemInHand.getItem() instanceof HoardGateGauntlet)) {
            int invert = arm == HumanoidArm.RIGHT ? 1 : -1;
            // invert mirrors X for each arm. Y drops as equipProcess grows: 0.5 gives -0.52 - 0.3
            // = -0.82.
            poseStack.translate(invert * 0.56F, -0.52F + (equipProcess * -0.6f), -0.72f);

            return true;
        }
        return false;
    }

    @Override
    public void render(LivingEntity living, ItemStack stack, ItemDisplayContext type, PoseStack matrix, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if(bewlr instanceof IEntityAwareRenderer entityAwareRenderer)
            entityAwareRenderer.render(living, stack, type, matrix, buffer, packedLight, packedOverlay);

    }


}

package com.selvitec.arcana.render.entity;

import com.selvitec.arcana.entity.WeaponProjectileEntity;
import com.selvitec.arcana.render.DummyEntityRenderState;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;

/**
 * Draws a shot weapon as the item it carries, blade first along its flight like an arrow.
 */
public class RenderWeaponProjectile extends EntityRenderer<WeaponProjectileEntity, RenderWeaponProjectile.WeaponProjectileRenderState> {

    private final ItemModelResolver itemModelResolver;

    public RenderWeaponProjectile(EntityRendererProvider.Context renderManager) {
        super(renderManager);
        this.itemModelResolver = renderManager.getItemModelResolver();
    }

    @Override
    public WeaponProjectileRenderState createRenderState() {
        return new WeaponProjectileRenderState();
    }

    @Override
    public void extractRenderState(WeaponProjectileEntity weapon, WeaponProjectileRenderState state, float partialTicks) {
        super.extractRenderState(weapon, state, partialTicks);
        // An arrow's yaw and pitch follow its motion, so the item points where it flies.
        state.yaw = weapon.yRotO + (weapon.getYRot() - weapon.yRotO) * partialTicks;
        state.pitch = weapon.xRotO + (weapon.getXRot() - weapon.xRotO) * partialTicks;
        this.itemModelResolver.updateForNonLiving(state.item, weapon.getStack(), ItemDisplayContext.GROUND, weapon);
    }

    @Override
    public void submit(WeaponProjectileRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, CameraRenderState camera) {
        matrix.pushPose();
        RenderUtils.rotateQ(state.yaw - 90, 0, 1, 0, matrix);
        RenderUtils.rotateQ(state.pitch, 0, 0, 1, matrix);
        // A flat item model points up and to the right; turning it by -45 degrees about Z lays
        // the blade along the flight line, and 1.5 makes it read like a held weapon.
        RenderUtils.rotateQ(-45, 0, 0, 1, matrix);
        matrix.scale(1.5f, 1.5f, 1.5f);
        state.item.submit(matrix, submitNodeCollector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        matrix.popPose();

        super.submit(state, matrix, submitNodeCollector, camera);
    }

    public static class WeaponProjectileRenderState extends DummyEntityRenderState {
        /**
         * Reused every frame; extractRenderState refills it through the item model resolver.
         */
        public final ItemStackRenderState item = new ItemStackRenderState();
        public float yaw;
        public float pitch;
    }
}

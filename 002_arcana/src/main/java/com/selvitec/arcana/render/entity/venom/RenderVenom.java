/*
 * Renders venom entities through the vanilla mob renderer. The constructor bakes ModelVenom from
 * the VENOM layer, the plain living render state carries the head angles and age that
 * ModelVenom.setupAnim reads, and every venom gets the same texture.
 */
package com.selvitec.arcana.render.entity.venom;

import com.selvitec.arcana.entity.venom.VenomEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Draws the venom with ModelVenom, baked from the layer that ClientHandlerModEventBus registers.
 */
public class RenderVenom extends MobRenderer<VenomEntity, LivingEntityRenderState, ModelVenom> {
    /**
     * Must equal ClientHandlerModEventBus.VENOM, the location its definition is registered under.
     */
    public static final ModelLayerLocation VENOM = new ModelLayerLocation(Identifier.fromNamespaceAndPath("selvitec", "venom"), "main");
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("selvitec", "textures/entity/venom.png");

    public RenderVenom(EntityRendererProvider.Context context) {
        // The 0.25F is the radius of the shadow under the venom.
        super(context, new ModelVenom(context.bakeLayer(VENOM)), 0.25F);
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        // No extra fields are needed, since the model reads only yRot, xRot and ageInTicks.
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return TEXTURE;
    }
}

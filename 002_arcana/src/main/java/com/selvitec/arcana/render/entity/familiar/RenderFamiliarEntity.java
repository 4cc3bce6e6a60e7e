package com.selvitec.arcana.render.entity.familiar;

import com.selvitec.arcana.entity.FamiliarEntity;

import net.minecraft.client.model.animal.parrot.ParrotModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.ParrotRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

/**
 * Draws the familiar as a parrot-shaped bird. The grey parrot skin is tinted with the familiar's
 * synced colour, which shifts with the holidays and the familiar's garden.
 */
public class RenderFamiliarEntity extends MobRenderer<FamiliarEntity, RenderFamiliarEntity.FamiliarRenderState, ParrotModel> {
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/entity/parrot/parrot_grey.png");

    public RenderFamiliarEntity(EntityRendererProvider.Context context) {
        super(context, new ParrotModel(context.bakeLayer(ModelLayers.PARROT)), 0.3F);
    }

    @Override
    public FamiliarRenderState createRenderState() {
        return new FamiliarRenderState();
    }

    @Override
    public void extractRenderState(FamiliarEntity familiar, FamiliarRenderState state, float partialTicks) {
        super.extractRenderState(familiar, state, partialTicks);
        // The same wing swing a parrot uses, from the flap fields the familiar keeps each tick.
        float flap = Mth.lerp(partialTicks, familiar.oFlap, familiar.flap);
        float flapSpeed = Mth.lerp(partialTicks, familiar.oFlapSpeed, familiar.flapSpeed);
        state.flapAngle = (Mth.sin(flap) + 1.0F) * flapSpeed;
        if (familiar.isInSittingPose()) {
            state.pose = ParrotModel.Pose.SITTING;
        } else if (!familiar.onGround()) {
            state.pose = ParrotModel.Pose.FLYING;
        } else {
            state.pose = ParrotModel.Pose.STANDING;
        }
        // The colour channels are stored on a 0..1 scale.
        float[] color = familiar.getColor();
        state.color = ARGB.colorFromFloat(1.0F, color[0], color[1], color[2]);
    }

    @Override
    public Identifier getTextureLocation(FamiliarRenderState state) {
        return TEXTURE;
    }

    @Override
    protected int getModelTint(FamiliarRenderState state) {
        return state.color;
    }

    public static class FamiliarRenderState extends ParrotRenderState {
        public int color = 0xFFFFFFFF;
    }
}

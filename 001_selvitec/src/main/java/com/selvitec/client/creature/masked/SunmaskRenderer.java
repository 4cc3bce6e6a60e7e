package com.selvitec.client.creature.masked;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.creature.masked.MaskRattle;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.registry.SelvitecSounds;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.sounds.SoundSource;

/**
 * The plain shell, with the mask and sun layers. Its mask rattles as the mask bone turns.
 */
public class SunmaskRenderer extends CreatureGeoRenderer<SunmaskEntity> {

    /** the entity, so the bone hook can play the mask's rattle - the hook gets only the state */
    private static final DataTicket<SunmaskEntity> PERSON =
            DataTicket.create("selvitec_sunmask_person", SunmaskEntity.class);

    public SunmaskRenderer(EntityRendererProvider.Context context) {
        super(context, new SunmaskModel());
        this.shadowRadius = 0.6f;
        this.withRenderLayer(new MaskedMaskLayer<>(this));
        this.withRenderLayer(new MaskedSunLayer<>(this));
    }

    @Override
    public void captureDefaultRenderState(SunmaskEntity animatable, Void relatedObject, EntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
        MaskedEffects.placeHead(animatable);
        MaskedSunLayer.capture(renderState, animatable, partialTick);
        MaskedMaskLayer.capture(renderState, animatable);
        // The bone hook sees only the render state, so the entity rides along in it.
        renderState.addGeckolibData(PERSON, animatable);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> passInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(passInfo, snapshots);
        SunmaskEntity person = passInfo.getGeckolibData(PERSON);
        // No entity means this state was not captured here, so there is no rattle and prevMaskRot
        // stays unchanged.
        if (person == null) {
            return;
        }
        // the rattle is read off the mask bone's turn, compared with the previous frame's
        float turn = snapshots.get("mask").map(BoneSnapshot::getRotZ).orElse(0f);
        if (MaskRattle.rattles(turn, person.prevMaskRot)) {
            // The sound plays only on this client, at volume 0.03, with the entity's voice pitch
            // and no distance delay.
            person.level().playLocalSound(person.getX(), person.getY(), person.getZ(),
                    SelvitecSounds.SUNMASK_RATTLE, SoundSource.HOSTILE, 0.03f, person.getVoicePitch(), false);
        }
        // Stored every frame, rattle or not, so the next frame compares against this one.
        person.prevMaskRot = turn;
    }
}

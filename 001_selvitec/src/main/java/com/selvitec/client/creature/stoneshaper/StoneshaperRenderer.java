package com.selvitec.client.creature.stoneshaper;

import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.selvitec.client.creature.geo.CreatureGeoRenderer;
import com.selvitec.client.creature.geo.GeoTailChain;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;

/**
 * Entity renderer — draws the stoneshaper with its GeckoLib model, with the beard bones
 * driven by a {@link GeoTailChain}.
 */
public class StoneshaperRenderer extends CreatureGeoRenderer<StoneshaperEntity> {
    /** The beard bones driven by the tail chain. */
    private static final String[] BEARD = {"beard3", "beard4", "beard5Rot", "beard6"};

    /** Per-render beard state, built in {@link #captureDefaultRenderState} and read in the bone pass. */
    static final class Beard {
        /**
         * Each Beard owns its own chain, so strand motion is never shared between two
         * stoneshapers.
         */
        final GeoTailChain chain = new GeoTailChain(BEARD, 0.1f, 0.02f, 0f, 0.5f, 10);
        /** Interpolated entity position. */
        double originX;
        double originY;
        double originZ;
        /** Interpolated body yaw. */
        float bodyYaw;
        /** Entity age including the partial tick. */
        float time;
        /** Whether the strands are simulated this frame. */
        boolean simulate;
    }

    private static final DataTicket<Beard> BEARD_STATE =
            DataTicket.create("selvitec_stoneshaper_beard", Beard.class);
    /** Per-entity beard state; the renderer is shared, so state keyed by entity (WeakHashMap drops it on discard). */
    private final Map<StoneshaperEntity, Beard> beards = new WeakHashMap<>();

    public StoneshaperRenderer(EntityRendererProvider.Context context) {
        super(context, new StoneshaperModel());
        // Ground shadow radius for the boss.
        this.shadowRadius = 0.8f;
    }

    @Override
    public void captureDefaultRenderState(StoneshaperEntity entity, Void relatedObject,
                                          EntityRenderState renderState, float partialTick) {
        super.captureDefaultRenderState(entity, relatedObject, renderState, partialTick);
        // Created on first render and reused afterwards, so the chain keeps its simulation state
        // from frame to frame.
        Beard beard = beards.computeIfAbsent(entity, e -> new Beard());
        // Lerped by the partial tick between the last and current tick positions, matching where
        // the body is drawn this frame.
        beard.originX = Mth.lerp(partialTick, entity.xo, entity.getX());
        beard.originY = Mth.lerp(partialTick, entity.yo, entity.getY());
        beard.originZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        beard.bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // Includes the partial tick, so time advances smoothly between game ticks.
        beard.time = entity.tickCount + partialTick;
        // No simulation while paused or while the boss's pillar is rising or falling.
        beard.simulate = !Minecraft.getInstance().isPaused() && !risingOrFalling(entity.getPillar());
        ((GeoRenderState) renderState).addGeckolibData(BEARD_STATE, beard);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo,
                                          BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);
        Beard beard = renderPassInfo.getGeckolibData(BEARD_STATE);
        // Null when capture didn't attach a beard to this render state; the beard bones are then
        // left as the base pass set them.
        if (beard == null) return;
        beard.chain.update(renderPassInfo.model(), snapshots, beard.originX, beard.originY, beard.originZ,
                beard.bodyYaw, 1f, beard.time, beard.simulate);
    }

    private static boolean risingOrFalling(RisingPillarEntity pillar) {
        // A null or removed pillar counts as not moving, so the beard is simulated.
        return pillar != null && !pillar.isRemoved() && (pillar.isRising() || pillar.isFalling());
    }
}

package com.selvitec.client.creature.geo;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.creature.GeoSelvitecCreature;
import com.selvitec.creature.frozen.Freezing;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Shared GeckoLib renderer for Selvitec creatures. Renders the body cutout and adds
 * an ice layer that wraps any creature flagged as frozen in the shared ice texture.
 */
public abstract class CreatureGeoRenderer<T extends GeoSelvitecCreature>
        extends GeoEntityRenderer<T, EntityRenderState> {

	/** Whether the creature is frozen this frame. */
	public static final DataTicket<Boolean> FROZEN =
			DataTicket.create("selvitec_creature_frozen", Boolean.class);

	protected CreatureGeoRenderer(final EntityRendererProvider.Context ctx, final GeoModel<T> model) {
		super(ctx, model);
		// Registered in the constructor, so every subclass renders frozen creatures in ice without
		// adding the layer itself.
		this.withRenderLayer(new IceLayer<>(this));
	}

	@Override
	public RenderType getRenderType(final EntityRenderState state, final Identifier texture) {
		// Cutout draws each texel either fully or not at all, so the body pass needs no sorting;
		// tinted overlays go through submitTranslucentPass instead.
		return RenderTypes.entityCutout(texture);
	}

	protected float getDeathMaxRotation(final GeoRenderState state) {
		return 0.0F;
	}

	@Override
	public void captureDefaultRenderState(final T animatable, final Void relatedObject,
			final EntityRenderState state, final float partialTick) {
		super.captureDefaultRenderState(animatable, relatedObject, state, partialTick);
		// The frozen flag is read once per frame into the render state, so layers test the state
		// rather than the entity.
		state.addGeckolibData(FROZEN, Freezing.isFrozen(animatable));
	}

	/**
	 * The controller bone's captured X translation, zero when the bone has no
	 * snapshot.
	 */
	public static float controllerValue(final BoneSnapshots snapshots, final String name) {
		// A rig without the named bone reads as 0.0, not as an error.
		return snapshots.get(name).map(BoneSnapshot::getTranslateX).orElse(0.0F);
	}

	/**
	 * Submits one extra translucent pass of the rig in {@code texture}, tinted
	 * {@code argb} and optionally without overlay. The previous color and overlay
	 * are restored afterwards.
	 */
	protected static <T extends GeoSelvitecCreature> void submitTranslucentPass(
			final CreatureGeoRenderer<T> renderer, final RenderPassInfo<EntityRenderState> info,
			final SubmitNodeCollector nodeCollector, final Identifier texture, final int argb,
			final boolean noOverlay) {
		if (!info.willRender()) {
			return;
		}
		final GeoRenderState state = info.renderState();
		// Colour and overlay are saved first because later layers read this same render state and
		// must not see this pass's tint.
		final Integer savedColor = state.getGeckolibData(DataTickets.RENDER_COLOR);
		final Integer savedOverlay = state.getGeckolibData(DataTickets.PACKED_OVERLAY);
		state.addGeckolibData(DataTickets.RENDER_COLOR, argb);
		if (noOverlay) {
			state.addGeckolibData(DataTickets.PACKED_OVERLAY, OverlayTexture.NO_OVERLAY);
		}
		try {
			// Queued under order 1 rather than the collector's default order.
			renderer.submitRenderTasks(info, nodeCollector.order(1), RenderTypes.entityTranslucent(texture));
		} finally {
			// Runs even if submission throws. With no saved colour it falls back to opaque white
			// 0xFFFFFFFF.
			state.addGeckolibData(DataTickets.RENDER_COLOR,
					savedColor != null ? savedColor : 0xFFFFFFFF);
			// The overlay is restored only when this pass replaced it.
			if (noOverlay) {
				state.addGeckolibData(DataTickets.PACKED_OVERLAY,
						savedOverlay != null ? savedOverlay : OverlayTexture.NO_OVERLAY);
			}
		}
	}

	/** Wraps a frozen creature's body in the shared ice texture. */
	private static final class IceLayer<T extends GeoSelvitecCreature>
			extends GeoRenderLayer<T, Void, EntityRenderState> {

		private final CreatureGeoRenderer<T> owner;

		IceLayer(final CreatureGeoRenderer<T> renderer) {
			super(renderer);
			this.owner = renderer;
		}

		public void submitRenderTask(final RenderPassInfo<EntityRenderState> info,
				final SubmitNodeCollector nodeCollector) {
			// Missing data gives null, which counts as not frozen.
			if (Boolean.TRUE.equals(info.renderState().getGeckolibData(FROZEN))) {
				submitTranslucentPass(this.owner, info, nodeCollector, FrozenRendering.TEXTURE, 0xFFFFFFFF, true);
			}
		}
	}
}

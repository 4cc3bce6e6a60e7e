package com.selvitec.client.creature.stoneshaper;

import com.geckolib.animation.state.BoneSnapshot;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoItemRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.selvitec.creature.stoneshaper.QuarryGauntletItem;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemDisplayContext;

/**
 * Quarry gauntlet item renderer. The model carries two copies of the gauntlet, under the
 * {@code root} and {@code rootFlipped} bones; the one that doesn't fit the holding hand is
 * hidden for each render pass.
 */
public final class QuarryGauntletRenderer extends GeoItemRenderer<QuarryGauntletItem> {
    private static final String ROOT = "root";
    private static final String ROOT_FLIPPED = "rootFlipped";

    /**
     * Whether the current render pass is for a left-hand perspective. Captured from the item
     * display perspective in {@link #addRenderData}, read back in
     * {@link #adjustModelBonesForRender} to choose which root bone to hide.
     */
    static final DataTicket<Boolean> LEFT_HAND =
            DataTicket.create("selvitec_gauntlet_left_hand", Boolean.class);

    /**
     * Zero scale collapses the bone and everything under it, so the unwanted copy draws nothing
     * but stays in the bone tree.
     */
    private static final Consumer<BoneSnapshot> HIDE = snapshot -> snapshot.setScale(0f, 0f, 0f);

    public QuarryGauntletRenderer(GeoModel<QuarryGauntletItem> model) {
        super(model);
    }

    @Override
    public void addRenderData(QuarryGauntletItem animatable, RenderData relatedObject,
                              GeoRenderState renderState, float partialTick) {
        // Base render data is added first; the hand flag goes on top of it.
        super.addRenderData(animatable, relatedObject, renderState, partialTick);
        ItemDisplayContext perspective = relatedObject.renderPerspective();
        // Only the two left-hand contexts count. Every other perspective (GUI, ground, fixed, head
        // and both right hands) shows the unflipped root.
        renderState.addGeckolibData(LEFT_HAND,
                perspective == ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                        || perspective == ItemDisplayContext.FIRST_PERSON_LEFT_HAND);
    }

    @Override
    public void adjustModelBonesForRender(RenderPassInfo<GeoRenderState> renderPassInfo, BoneSnapshots snapshots) {
        super.adjustModelBonesForRender(renderPassInfo, snapshots);

        // Defaults to false, so a pass with no flag hides rootFlipped and draws the right-hand
        // copy.
        if (renderPassInfo.getOrDefaultGeckolibData(LEFT_HAND, false)) {
            snapshots.ifPresent(ROOT, HIDE);
        } else {
            snapshots.ifPresent(ROOT_FLIPPED, HIDE);
        }
    }
}

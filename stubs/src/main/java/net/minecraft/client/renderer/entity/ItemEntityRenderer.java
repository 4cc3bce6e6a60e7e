// Stand-in for Minecraft's ItemEntityRenderer: draws a dropped item entity as its item, bobbing and turning.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemEntityRenderer extends EntityRenderer<ItemEntity, ItemEntityRenderState> {
    private final ItemModelResolver itemModelResolver;

    public ItemEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemModelResolver = context.getItemModelResolver();
        this.shadowRadius = 0.15F;
    }

    @Override
    public ItemEntityRenderState createRenderState() {
        return new ItemEntityRenderState();
    }

    @Override
    public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // The offset comes from the entity id, unlike Minecraft, which uses the item entity's own
        // random bob offset.
        state.bobOffset = (entity.getId() * 0.3F) % Mth.TWO_PI;
        state.count = entity.getItem().getCount();
        itemModelResolver.updateForNonLiving(state.item, entity.getItem(), ItemDisplayContext.GROUND, entity);
    }

    @Override
    public void submit(ItemEntityRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (!state.item.isEmpty()) {
            poseStack.pushPose();
            float bob = Mth.sin(state.ageInTicks / 10.0F + state.bobOffset) * 0.1F + 0.1F;
            poseStack.translate(0.0F, bob + 0.25F, 0.0F);
            poseStack.mulPose(com.mojang.math.Axis.YP.rotation(state.ageInTicks / 20.0F + state.bobOffset));
            // One copy is submitted whatever state.count is, where Minecraft draws extra copies
            // for larger stacks.
            state.item.submit(poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
            poseStack.popPose();
        }
        super.submit(state, poseStack, collector, camera);
    }
}

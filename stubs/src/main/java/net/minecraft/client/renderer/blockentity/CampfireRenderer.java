// Stand-in for Minecraft's CampfireRenderer: lays each item cooking on a campfire flat over its quarter of the fire.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.CampfireRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.phys.Vec3;

public class CampfireRenderer implements BlockEntityRenderer<CampfireBlockEntity, CampfireRenderState> {
    private final ItemModelResolver itemModelResolver;

    public CampfireRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public CampfireRenderState createRenderState() {
        return new CampfireRenderState();
    }

    @Override
    public void extractRenderState(CampfireBlockEntity fire, CampfireRenderState state, float partialTick, Vec3 cameraPosition,
                                   ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(fire, state, partialTick, cameraPosition, breakProgress);
        // A state without FACING falls back to north here; Minecraft reads the property directly,
        // which throws when it is missing.
        state.facing = fire.getBlockState().hasProperty(CampfireBlock.FACING) ? fire.getBlockState().getValue(CampfireBlock.FACING) : Direction.NORTH;
        state.items = new java.util.ArrayList<>();
        int seed = (int) fire.getBlockPos().asLong();
        for (ItemStack stack : fire.getItems()) {
            ItemStackRenderState item = new ItemStackRenderState();
            itemModelResolver.updateForTopItem(item, stack, ItemDisplayContext.GROUND, fire.getLevel(), null, seed++);
            state.items.add(item);
        }
    }

    @Override
    public void submit(CampfireRenderState state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
        for (int slot = 0; slot < state.items.size(); slot++) {
            ItemStackRenderState item = state.items.get(slot);
            if (item.isEmpty()) continue;
            Direction facing = Direction.from2DDataValue((slot + state.facing.get2DDataValue()) % 4);
            pose.pushPose();
            pose.translate(0.5F, 0.44921875F, 0.5F);
            pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(-facing.toYRot()));
            pose.mulPose(com.mojang.math.Axis.XP.rotationDegrees(90.0F));
            pose.translate(-0.3125F, -0.3125F, 0.0F);
            pose.scale(0.375F, 0.375F, 0.375F);
            // lightCoords keeps the state's fixed default, since the extract here never sets it;
            // Minecraft reads the light at the campfire's position.
            item.submit(pose, collector, state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
    }
}

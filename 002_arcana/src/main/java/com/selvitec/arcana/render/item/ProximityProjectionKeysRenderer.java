/*
 * Draws an item as three copies of one standalone model, each offset along z. extractArgument
 * always enables rendering and picks the model, and submit lays the copies out in a rotated frame.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class ProximityProjectionKeysRenderer implements SpecialModelRenderer<MagicalItemRenderState> {
    public ProximityProjectionKeysRenderer() {
    }

    /**
     * Neither constructor keeps any state, and the dispatcher and model set passed in are ignored.
     */
    public ProximityProjectionKeysRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher, EntityModelSet entityModelSet) {
    }

    public void getExtents(Consumer<Vector3fc> output) {
        
    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        // No item type or time is checked, so every stack handed to this renderer is drawn.
        MagicalItemRenderState magicalRS = new MagicalItemRenderState();
        magicalRS.render = true;
        magicalRS.model = StandaloneModelKey.lookup(RenderBaseItem.redkeymodel.key);
        return magicalRS;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState renderState, PoseStack poseStack,
            SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil,
            int outlineColor) {
                            // Returning before pushPose keeps the pose stack balanced.
                            if (renderState == null || !renderState.render)return;

            poseStack.pushPose();
            // After the -90° turn about Z, the translations accumulate, so the three copies sit at
            // z = 0.08, 0.18 and 0.28 in this frame.
            RenderUtils.rotateQ(-90, 0, 0, 1, poseStack);
            poseStack.translate(-0.3,-0.3,0.08);
            // three stacked keys
            RenderBaseItem.render(renderState.model,poseStack,submitNodeCollector,null,true);
            poseStack.translate(0, 0, .1);
            RenderBaseItem.render(renderState.model,poseStack,submitNodeCollector,null,true);
            poseStack.translate(0, 0, .1);
            RenderBaseItem.render(renderState.model,poseStack,submitNodeCollector,null,true);
            poseStack.popPose();
    }
    
}

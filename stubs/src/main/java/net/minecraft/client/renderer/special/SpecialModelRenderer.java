// Stand-in for Minecraft's SpecialModelRenderer: an item model drawn by code, built from its codec form.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;

import java.util.function.Consumer;

public interface SpecialModelRenderer<T> {
    void submit(T argument, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor);

    void getExtents(Consumer<Vector3fc> output);

    T extractArgument(ItemStack stack);

    /** The codec form of a special model, baked into a renderer when models load. */
    interface Unbaked<T> {
        SpecialModelRenderer<T> bake(BakingContext context);

        MapCodec<? extends Unbaked<T>> type();
    }

    /** What baking may use. */
    interface BakingContext {
        default net.minecraft.client.model.geom.EntityModelSet entityModelSet() {
            return net.minecraft.client.Minecraft.getInstance().getEntityModels();
        }
    }
}

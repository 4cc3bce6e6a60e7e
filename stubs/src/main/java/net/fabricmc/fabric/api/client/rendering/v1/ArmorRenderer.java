// Stand-in for Fabric's ArmorRenderer: custom drawing of worn armour items, registered per item.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import java.util.HashMap;
import java.util.Map;

@FunctionalInterface
public interface ArmorRenderer {
    /** The renderers by item (the game's armour layer asks here before drawing an item itself). */
    final class Registry {
        private static final Map<Item, ArmorRenderer> RENDERERS = new HashMap<>();

        private Registry() {
        }
    }

    static void register(ArmorRenderer renderer, ItemLike... items) {
        for (ItemLike item : items) {
            if (Registry.RENDERERS.putIfAbsent(item.asItem(), renderer) != null) {
                throw new IllegalArgumentException("Custom armor renderer already exists for " + item.asItem());
            }
        }
    }

    static ArmorRenderer get(ItemLike item) {
        return Registry.RENDERERS.get(item.asItem());
    }

    void render(PoseStack poseStack, SubmitNodeCollector collector, ItemStack stack, HumanoidRenderState state,
                EquipmentSlot slot, int light, HumanoidModel<HumanoidRenderState> contextModel);
}

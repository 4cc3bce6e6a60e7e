// Stand-in for GeckoLib's GeoRenderProvider: hands an animated item's client renderers to GeckoLib.
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.renderer.GeoItemRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };

    default GeoItemRenderer<?> getGeoItemRenderer() {
        return null;
    }

    default GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack stack, EquipmentSlot slot) {
        return null;
    }
}

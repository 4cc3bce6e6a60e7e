/*
 * Supplies armor renderers for worn masks through PROVIDER. When asked, the provider resolves the
 * stack's mask type with SunmaskMasks.maskOf and returns null when there is none. Otherwise it
 * returns a renderer cached in a static array at the type's ordinal, creating it on the first
 * request. Each renderer's model and texture paths are built from the type's name field, while all
 * of them share WORN_ANIMATION.
 */
package com.selvitec.client.creature.masked;

import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.GeoArmorRenderer;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.stoneshaper.StoneshaperItemModel;
import com.selvitec.creature.masked.MaskType;
import com.selvitec.creature.masked.SunmaskMaskItem;
import com.selvitec.creature.masked.SunmaskMasks;

import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Armor renderers for a worn {@link SunmaskMaskItem}, one per mask type, built on first use.
 * Each has its own model and texture, and all play the same animation.
 */
public final class SunmaskWornRenderers {

    private static final MaskType[] TYPES = MaskType.values();
    /**
     * The array is sized from MaskType.values(), so every ordinal has a slot; the slots start null
     * and are filled lazily.
     */
    private static final GeoArmorRenderer<?, ?>[] RENDERERS = new GeoArmorRenderer[TYPES.length];

    /** The animation every worn mask plays. */
    private static final Identifier WORN_ANIMATION = SelvitecMaxMod.id("entity/sunmask_worn");

    public static final GeoRenderProvider PROVIDER = new GeoRenderProvider() {
        @Override
        public @Nullable GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack stack, EquipmentSlot slot) {
            MaskType type = SunmaskMasks.maskOf(stack);
            // A stack with no mask type gets no geo armor renderer.
            if (type == null) {
                return null;
            }
            int i = type.ordinal();
            if (RENDERERS[i] == null) {
                // For a type whose name field is n, the model is entity/sunmask_worn_n and the
                // texture is textures/item/sunmask_of_n.png.
                RENDERERS[i] = new SunmaskWornRenderer(new StoneshaperItemModel<>(
                        SelvitecMaxMod.id("entity/sunmask_worn_" + type.name),
                        SelvitecMaxMod.id("textures/item/sunmask_of_" + type.name + ".png"),
                        WORN_ANIMATION));
            }
            return RENDERERS[i];
        }
    };

    /**
     * The class only holds static members and is never instantiated.
     */
    private SunmaskWornRenderers() {}

    private static final class SunmaskWornRenderer extends GeoArmorRenderer<SunmaskMaskItem, HumanoidRenderState> {
        SunmaskWornRenderer(GeoModel<SunmaskMaskItem> model) {
            super(model);
        }
    }
}

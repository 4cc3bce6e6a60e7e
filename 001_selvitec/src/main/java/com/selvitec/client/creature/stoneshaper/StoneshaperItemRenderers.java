/*
 * Supplies GeckoLib render providers for the stoneshaper's equipment, and for the sunmask item, to
 * StoneshaperItemRenders through a resolver set by install. providerFor picks a provider by item
 * class. The staff and gauntlet providers build their item renderer on first request and reuse it
 * afterwards, and the armour provider does the same for its armour renderer. Each model passes its
 * model identifier again as the animation identifier.
 */
package com.selvitec.client.creature.stoneshaper;

import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.renderer.GeoItemRenderer;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.client.creature.masked.SunmaskWornRenderers;
import com.selvitec.creature.masked.SunmaskMaskItem;
import com.selvitec.creature.stoneshaper.QuarryGauntletItem;
import com.selvitec.creature.stoneshaper.StoneshaperArmorItem;
import com.selvitec.creature.stoneshaper.StoneshaperItemRenders;
import com.selvitec.creature.stoneshaper.StoneshaperStaffItem;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Client-half install for the stoneshaper's equipment items: the staff uses a plain
 * {@link GeoItemRenderer}, the gauntlet {@link QuarryGauntletRenderer}, and the worn armour
 * {@link StoneshaperArmorRenderer}. Registers {@link #providerFor} as the
 * {@code StoneshaperItemRenders.setResolver} resolver at client init.
 */
public final class StoneshaperItemRenderers {
    private static final Identifier STAFF_MODEL = SelvitecMaxMod.id("entity/stoneshaper_staff");
    private static final Identifier STAFF_TEXTURE = SelvitecMaxMod.id("textures/item/stoneshaper_staff_model.png");
    private static final Identifier GAUNTLET_MODEL = SelvitecMaxMod.id("entity/quarry_gauntlet");
    private static final Identifier GAUNTLET_TEXTURE = SelvitecMaxMod.id("textures/item/quarry_gauntlet_model.png");
    private static final Identifier ARMOR_MODEL = SelvitecMaxMod.id("entity/stoneshaper_armor");
    private static final Identifier ARMOR_TEXTURE = SelvitecMaxMod.id("textures/entity/equipment/stoneshaper_armor.png");

    private StoneshaperItemRenderers() {
    }

    /**
     * Uses the plain GeckoLib item renderer; only the gauntlet needs QuarryGauntletRenderer's
     * left/right root hiding.
     */
    private static final GeoRenderProvider STAFF = new Provider(() -> new GeoItemRenderer<>(
            new StoneshaperItemModel<>(STAFF_MODEL, STAFF_TEXTURE, STAFF_MODEL)));

    private static final GeoRenderProvider GAUNTLET = new Provider(() -> new QuarryGauntletRenderer(
            new StoneshaperItemModel<>(GAUNTLET_MODEL, GAUNTLET_TEXTURE, GAUNTLET_MODEL)));

    private static final GeoRenderProvider ARMOR = new ArmorProvider();

    public static void install() {
        // The providers here are private and reached only through providerFor, so they are used
        // only once this resolver is handed over.
        StoneshaperItemRenders.setResolver(StoneshaperItemRenderers::providerFor);
    }

    /**
     * The checks run in order and the first matching class wins; any other item gets null. Sunmask
     * items get the provider that SunmaskWornRenderers exposes.
     */
    private static @Nullable GeoRenderProvider providerFor(Item item) {
        if (item instanceof StoneshaperStaffItem) return STAFF;
        if (item instanceof QuarryGauntletItem) return GAUNTLET;
        if (item instanceof StoneshaperArmorItem) return ARMOR;
        // The sunmask item is resolved through this chain as well.
        if (item instanceof SunmaskMaskItem) return SunmaskWornRenderers.PROVIDER;
        return null;
    }

    /** A lazily-built shared {@link GeoItemRenderer}, cached per provider. */
    private static final class Provider implements GeoRenderProvider {
        /**
         * The factory runs at most once per provider, on the first getGeoItemRenderer call.
         */
        private final Supplier<GeoItemRenderer<?>> factory;
        @Nullable private GeoItemRenderer<?> renderer;

        Provider(Supplier<GeoItemRenderer<?>> factory) {
            this.factory = factory;
        }

        @Override
        @Nullable
        public GeoItemRenderer<?> getGeoItemRenderer() {
            // Building is deferred until an item is first drawn; every later call returns the
            // cached instance.
            if (renderer == null) renderer = factory.get();
            return renderer;
        }
    }

    /** A lazily-built, cached {@link StoneshaperArmorRenderer} for the worn armour. */
    private static final class ArmorProvider implements GeoRenderProvider {
        /**
         * One armour renderer serves every stack and slot, since getGeoArmorRenderer ignores both
         * arguments.
         */
        @Nullable private StoneshaperArmorRenderer renderer;

        @Override
        public @Nullable GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack stack, EquipmentSlot slot) {
            if (renderer == null) {
                renderer = new StoneshaperArmorRenderer(
                        new StoneshaperItemModel<>(ARMOR_MODEL, ARMOR_TEXTURE, ARMOR_MODEL));
            }
            return renderer;
        }
    }
}

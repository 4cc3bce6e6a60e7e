package com.selvitec.creature.stoneshaper;

import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.renderer.GeoArmorRenderer;
import com.geckolib.renderer.GeoItemRenderer;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Deferred item-renderer resolution: items hand GeckoLib a provider that looks up the real
 * renderer provider on first use through a resolver the client installs with
 * {@link #setResolver}, so item classes need no reference to client-only renderer classes.
 */
public final class StoneshaperItemRenders {
    /**
     * Until setResolver is called, every lookup gives no provider and so no renderer.
     */
    private static Function<Item, @Nullable GeoRenderProvider> resolver = item -> null;

    private StoneshaperItemRenders() {}

    public static void setResolver(Function<Item, @Nullable GeoRenderProvider> resolver) {
        // Replaces the resolver for later lookups. Providers that already resolved keep their
        // result.
        StoneshaperItemRenders.resolver = resolver;
    }

    /** The {@code createGeoRenderer} body: defer the real provider until the client asks. */
    public static void provide(Item item, Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new DeferredProvider(item));
    }

    private static final class DeferredProvider implements GeoRenderProvider {
        private final Item item;
        private @Nullable GeoRenderProvider resolved;

        DeferredProvider(Item item) {
            this.item = item;
        }

        private @Nullable GeoRenderProvider resolve() {
            // A null result isn't cached, so lookup is retried on each call until the resolver
            // returns a provider.
            if (resolved == null) {
                resolved = resolver.apply(item);
            }
            return resolved;
        }

        @Override
        public @Nullable GeoItemRenderer<?> getGeoItemRenderer() {
            GeoRenderProvider provider = resolve();
            // With no provider yet, GeckoLib receives no renderer.
            return provider == null ? null : provider.getGeoItemRenderer();
        }

        @Override
        public @Nullable GeoArmorRenderer<?, ?> getGeoArmorRenderer(ItemStack stack, EquipmentSlot slot) {
            GeoRenderProvider provider = resolve();
            return provider == null ? null : provider.getGeoArmorRenderer(stack, slot);
        }
    }
}

package com.selvitec.creature.stoneshaper;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;

import java.util.function.Consumer;

import net.minecraft.world.item.Item;

/**
 * A piece of the Stoneshaper's garb, worn as armour and drawn as a GeckoLib model; what each
 * piece does is in {@link PlayerEarthActions}.
 */
public class StoneshaperArmorItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public StoneshaperArmorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        StoneshaperItemRenders.provide(this, consumer);
    }
}

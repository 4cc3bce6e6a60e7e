/*
 * Makes a wearable mask item whose use action becomes a summon while the player wears the Solar
 * Countenance; otherwise it acts as a plain item. Its model is drawn through GeckoLib, with the
 * renderer supplied by the stoneshaper render helper.
 */
package com.selvitec.creature.masked;

import com.geckolib.animatable.GeoItem;
import com.geckolib.animatable.client.GeoRenderProvider;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.util.GeckoLibUtil;
import com.selvitec.creature.stoneshaper.StoneshaperItemRenders;

import java.util.function.Consumer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * A sunmask, worn on the head: its wearer gets the mask's effect (see {@link SunmaskMasks}).
 * Used while wearing the Solar Countenance, it is given up to summon a masked follower instead.
 */
public class SunmaskMaskItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SunmaskMaskItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (MaskedPack.wearsCountenance(player)) {
            // Returns SUCCESS when the summon worked, and always on the client; on the server, a
            // refused summon returns FAIL.
            return MaskedPack.summon(level, player, player.getItemInHand(hand)) || level.isClientSide()
                    ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        return super.use(level, player, hand);
    }

    /**
     * No controllers are registered, so nothing animates the mask.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is supplied through the stoneshaper helper instead of being built here.
        StoneshaperItemRenders.provide(this, consumer);
    }
}

/*
 * Registers two client hooks once init is called: a render-layer callback that adds a
 * LayerMainBlade to each player renderer, and a client-resource reload listener whose apply step
 * calls the forget methods of LayerMainBlade and BladePipelines. The listener's prepare step does
 * no work, so each reload runs only those two calls.
 */
package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.reloader.SimpleReloadListener;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.EntityTypes;

/**
 * Registers the blade's render-time hooks: the player layer and the cache-flush reload listener.
 */
public final class BladeLayerInit {
    private BladeLayerInit() {
    }

    public static void init() {
        // The blade layer is added to player renderers only.
        LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, ctx) -> {
            // Any other entity type returns before anything is registered, so non-player renderers
            // get no blade layer.
            if (entityType != EntityTypes.PLAYER) {
                return;
            }
            // The cast goes through a wildcard type because the callback's renderer is not typed
            // as a player parent; the type check above keeps this path to players.
            @SuppressWarnings("unchecked")
            RenderLayerParent<AvatarRenderState, PlayerModel> playerParent = (RenderLayerParent<AvatarRenderState, PlayerModel>) (RenderLayerParent<?, ?>) renderer;
            helper.register(new LayerMainBlade(playerParent));
        });

        // Flush the blade layer and pipeline caches on every client resource reload.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloadListener(
                SelvitecMaxMod.id("blade_holder"),
                new SimpleReloadListener<Boolean>() {
                    @Override
                    protected Boolean prepare(PreparableReloadListener.SharedState store) {
                        // Nothing is loaded ahead; the value only marks prepare as finished so
                        // apply can run.
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void apply(Boolean prepared, PreparableReloadListener.SharedState store) {
                        LayerMainBlade.forget();
                        BladePipelines.forget();
                    }
                }
        );
    }
}

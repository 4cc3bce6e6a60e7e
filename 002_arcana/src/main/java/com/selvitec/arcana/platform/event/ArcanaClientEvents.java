/*
 * Registers Fabric client callbacks through register, each turning its arguments into a bus event
 * and posting it, with no result passed back to Fabric. Tick, chunk, entity-load, connection and
 * tooltip callbacks map one to one. The level submit pass fans out into four render events in a
 * fixed order. layer separately wraps a HUD element so that a post-layer event follows its own
 * render.
 */
package com.selvitec.arcana.platform.event;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.resources.Identifier;

/**
 * Client equivalent of {@link ArcanaCommonEvents}: registers Fabric client-side callbacks
 * and relays them onto the event bus.
 */
public final class ArcanaClientEvents {

    private ArcanaClientEvents() {}

    /**
     * Resolved on each call rather than cached, so every relay posts to whatever the static bus
     * field holds at that moment.
     */
    private static IEventBus bus() { return NeoForge.EVENT_BUS; }

    /** Wrap an HUD extractor so the {@link RenderGuiLayerEvent.Post} event fires after it. */
    public static net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement layer(
            Identifier name, net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement element) {
        // The wrapped element extracts its render state first, so Post listeners run after it has
        // drawn.
        return (graphics, delta) -> {
            element.extractRenderState(graphics, delta);
            bus().post(new RenderGuiLayerEvent.Post(name));
        };
    }

    /**
     * Register all client callbacks.
     */
    public static void register() {
        ClientTickEvents.START_CLIENT_TICK.register(mc ->
                bus().post(new ClientTickEvent.Pre()));
        ClientTickEvents.END_CLIENT_TICK.register(mc ->
                bus().post(new ClientTickEvent.Post()));

        ClientTickEvents.START_LEVEL_TICK.register(level ->
                bus().post(new LevelTickEvent.Pre(level)));
        ClientTickEvents.END_LEVEL_TICK.register(level ->
                bus().post(new LevelTickEvent.Post(level)));

        ClientChunkEvents.CHUNK_LOAD.register((level, chunk) ->
                bus().post(new ChunkEvent.Load(level, chunk, false)));
        ClientChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
                bus().post(new ChunkEvent.Unload(level, chunk)));

        // The trailing false is the same value the server-side entity-load relay passes.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) ->
                bus().post(new EntityJoinLevelEvent(entity, level, false)));

        ClientPlayConnectionEvents.JOIN.register((listener, sender, mc) ->
                bus().post(new ClientPlayerNetworkEvent.LoggingIn()));
        ClientPlayConnectionEvents.DISCONNECT.register((listener, mc) ->
                bus().post(new ClientPlayerNetworkEvent.LoggingOut()));

        ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) ->
                bus().post(new ItemTooltipEvent(stack, lines, flag, ctx)));

        // Relays the level submit pass as the render stage events, in order. The view rotation
        // passed to AfterLevel is the inverse of the camera rotation.
        LevelRenderEvents.COLLECT_SUBMITS.register(ctx -> {
            var collector = ctx.submitNodeCollector();
            var pose = ctx.poseStack();
            var state = ctx.levelState();
            bus().post(new RenderLevelStageEvent.AfterSky(collector, pose, state));
            bus().post(new RenderLevelStageEvent.AfterWeather(collector, pose, state));
            bus().post(new SubmitCustomGeometryEvent(state, collector, pose));
            // conjugate mutates the quaternion it is called on, so copying first leaves the value
            // returned by rotation() unchanged.
            org.joml.Quaternionf view = new org.joml.Quaternionf(
                    net.minecraft.client.Minecraft.getInstance().gameRenderer.mainCamera().rotation()
            ).conjugate();
            bus().post(new RenderLevelStageEvent.AfterLevel(collector, pose, state, view));
        });
    }
}

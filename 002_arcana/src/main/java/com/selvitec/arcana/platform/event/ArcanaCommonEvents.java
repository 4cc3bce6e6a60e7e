/*
 * Bridges Fabric common and server callbacks onto the event bus in two phases. postRegistration
 * posts registry-style events once on a given mod bus, and register installs relays onto the
 * shared bus. Where Fabric expects an answer, a post that reports cancellation becomes a denying
 * result (FAIL, false, or the event's own cancellation result); otherwise the callback passes. Two
 * mob-effect callbacks share one weak-keyed set to tell early removals from expiries.
 */
package com.selvitec.arcana.platform.event;

import com.selvitec.arcana.platform.capabilities.RegisterCapabilitiesEvent;
import com.selvitec.arcana.platform.network.RegisterPayloadHandlersEvent;
import com.selvitec.arcana.platform.registry.RegisterEvent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.entity.event.v1.effect.ServerMobEffectEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Adapter that converts Fabric API events into their event bus equivalents and posts them.
 */
public final class ArcanaCommonEvents {

    private ArcanaCommonEvents() {}

    private static IEventBus bus() { return NeoForge.EVENT_BUS; }

    /**
     * Post registry-population events (registry entries, capabilities, payload handlers,
     * entity attributes, common setup) onto the given mod bus, and hook creative-tab contents.
     */
    public static void postRegistration(IEventBus modBus) {
        // Listeners run in the order of these posts: registry entries and capabilities first, then
        // payload handlers and attributes, with common setup last.
        modBus.post(new RegisterEvent());
        modBus.post(new RegisterCapabilitiesEvent());

        RegisterPayloadHandlersEvent payloads = new RegisterPayloadHandlersEvent();
        modBus.post(payloads);
        // commit runs only after every payload listener has had the event, so all registrations
        // made during the post are applied together.
        payloads.commit();

        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        // Attribute suppliers gathered during the post take effect only once they are copied into
        // Fabric's default attribute registry here.
        for (java.util.Map.Entry<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>,
                net.minecraft.world.entity.ai.attributes.AttributeSupplier> e : attributes.getEntries().entrySet()) {
            FabricDefaultAttributeRegistry.register(e.getKey(), e.getValue());
        }

        modBus.post(new FMLCommonSetupEvent());

        // Creative-tab contents: resolve the tab's registry key and forward the output to the bus.
        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents.MODIFY_OUTPUT_ALL.register(
                (tab, output) -> {
                    // A tab missing from the built-in registry yields a null key, and the event
                    // still receives it.
                    var key = net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB
                            .getResourceKey(tab).orElse(null);
                    modBus.post(new BuildCreativeModeTabContentsEvent(key, output));
                });
    }

    /** Effects removed early, so BEFORE_REMOVE does not also post an Expired event for them. */
    private static final Set<MobEffectInstance> EARLY_REMOVALS =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Register all Fabric callbacks that relay into bus events.
     */
    public static void register() {
        // Commands
        CommandRegistrationCallback.EVENT.register((dispatcher, ctx, sel) ->
                bus().post(new RegisterCommandsEvent(dispatcher, ctx, sel)));

        // Server lifecycle
        ServerLifecycleEvents.SERVER_STOPPED.register(server ->
                bus().post(new ServerStoppedEvent(server)));

        // ServerTick + LevelTick
        ServerTickEvents.START_SERVER_TICK.register(server ->
                bus().post(new ServerTickEvent.Pre(server)));
        ServerTickEvents.START_LEVEL_TICK.register(level ->
                bus().post(new LevelTickEvent.Pre(level)));
        ServerTickEvents.END_LEVEL_TICK.register(level ->
                bus().post(new LevelTickEvent.Post(level)));

        // Chunks
        ServerChunkEvents.CHUNK_LOAD.register((level, chunk, isNewChunk) ->
                bus().post(new ChunkEvent.Load(level, chunk, isNewChunk)));
        ServerChunkEvents.CHUNK_UNLOAD.register((level, chunk) ->
                bus().post(new ChunkEvent.Unload(level, chunk)));

        // Entities
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) ->
                bus().post(new EntityJoinLevelEvent(entity, level, false)));

        // Player interaction: posting returns true when the event was cancelled, which is
        // surfaced back to Fabric as a failing result.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
                bus().post(new AttackEntityEvent(player, entity))
                        ? InteractionResult.FAIL : InteractionResult.PASS);

        // A left click on a block passes the held item and the clicked face, and a cancelled post
        // denies it with FAIL.
        AttackBlockCallback.EVENT.register((player, level, hand, pos, dir) ->
                bus().post(new PlayerInteractEvent.LeftClickBlock(
                        player, hand, pos, player.getItemInHand(hand), level, dir))
                        ? InteractionResult.FAIL : InteractionResult.PASS);

        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            // Both tristate arguments start at DEFAULT and the last argument is null. setHitVec
            // then attaches the full hit result, which the constructor does not take.
            PlayerInteractEvent.RightClickBlock ev = new PlayerInteractEvent.RightClickBlock(
                    player, hand, hit.getBlockPos(), player.getItemInHand(hand),
                    level, hit.getDirection(), TriState.DEFAULT, TriState.DEFAULT, null);
            ev.setHitVec(hit);
            // When cancelled, the event's own cancellation result is returned, and cancelled falls
            // back to FAIL if none was set.
            return bus().post(ev) ? cancelled(ev.getCancellationResult()) : InteractionResult.PASS;
        });

        UseItemCallback.EVENT.register((player, level, hand) -> {
            PlayerInteractEvent.RightClickItem ev = new PlayerInteractEvent.RightClickItem(
                    player, hand, player.getItemInHand(hand), level, null);
            return bus().post(ev) ? cancelled(ev.getCancellationResult()) : InteractionResult.PASS;
        });

        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            PlayerInteractEvent.EntityInteract ev =
                    new PlayerInteractEvent.EntityInteract(player, hand, entity);
            // Entity interaction ignores any cancellation result and answers FAIL whenever the
            // post reports cancellation.
            return bus().post(ev) ? InteractionResult.FAIL : InteractionResult.PASS;
        });

        // Block break
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, be) -> {
            BreakBlockEvent ev = new BreakBlockEvent(level, pos, state, player);
            // Fabric's BEFORE callback returns true to let the break go ahead, so the cancel flag
            // is inverted and a cancelled event stops the break.
            return !bus().post(ev);
        });

        // Entity death (allow variant)
        ServerLivingEntityEvents.ALLOW_DEATH.register(
                (entity, source, amount) -> !bus().post(new LivingDeathEvent(entity, source)));

        // Mob effects (add / remove-early / remove)
        ServerMobEffectEvents.AFTER_ADD.register(
                (effect, entity, ctx) -> bus().post(new MobEffectEvent.Added(entity, effect, null, null)));
        // Cancelling Remove returns false, so Fabric keeps the effect. Only approved removals are
        // recorded, so a vetoed effect can still expire later and post Expired.
        ServerMobEffectEvents.ALLOW_EARLY_REMOVE.register(
                (effect, entity, ctx) -> {
                    MobEffectEvent.Remove ev = new MobEffectEvent.Remove(entity, effect, effect.getEffect());
                    if (bus().post(ev)) return false;
                    EARLY_REMOVALS.add(effect);
                    return true;
                });
        ServerMobEffectEvents.BEFORE_REMOVE.register(
                (effect, entity, ctx) -> {
                    // remove both tests for and clears the marker, so each early removal
                    // suppresses exactly one Expired post. Weak keys let instances that never
                    // reach this callback be garbage-collected.
                    if (!EARLY_REMOVALS.remove(effect)) {
                        bus().post(new MobEffectEvent.Expired(entity, effect));
                    }
                });

        // Player connection and respawn copy
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                bus().post(new PlayerEvent.PlayerLoggedInEvent(handler.player)));
        ServerPlayConnectionEvents.DISCONNECT.register(
                (handler, server) -> bus().post(new PlayerEvent.PlayerLoggedOutEvent(handler.player)));
        // Clone's third argument is the inverse of Fabric's alive flag, and the new player comes
        // first, ahead of the old one.
        ServerPlayerEvents.COPY_FROM.register(
                (oldPlayer, newPlayer, alive) ->
                        bus().post(new PlayerEvent.Clone(newPlayer, oldPlayer, !alive)));

        // Start tracking
        EntityTrackingEvents.START_TRACKING.register((tracked, player) ->
                bus().post(new PlayerEvent.StartTracking(player, tracked)));

        // Sleep-stop maps to PlayerWakeUpEvent for players only.
        EntitySleepEvents.STOP_SLEEPING.register((entity, pos) -> {
            // Non-player sleepers are dropped, and the two booleans are the same for every wake-up
            // whatever its cause.
            if (entity instanceof net.minecraft.world.entity.player.Player player) {
                bus().post(new PlayerWakeUpEvent(player, false, true));
            }
        });
    }

    /**
     * Turns a missing cancellation result into FAIL so that a cancelled interaction never falls
     * through as PASS.
     */
    private static InteractionResult cancelled(InteractionResult result) {
        return result != null ? result : InteractionResult.FAIL;
    }
}

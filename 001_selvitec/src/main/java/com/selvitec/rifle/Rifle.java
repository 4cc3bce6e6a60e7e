/*
 * Registers the bolt rifle item, lists it in two creative tabs, registers the rifle's network
 * payload types, routes client mark and tune requests to RifleAim, and hooks player join, server
 * tick and server stop. BOLT_RIFLE is registered by the static initializer, so it enters the item
 * registry when the class is first initialized, which calling init triggers at the latest. init is
 * meant to run once at startup, because each call registers the handlers again.
 */
package com.selvitec.rifle;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.registry.SelvitecItems;
import com.selvitec.rifle.net.RifleCooldownsPayload;
import com.selvitec.rifle.net.RifleMarkPayload;
import com.selvitec.rifle.net.RifleMarkSyncPayload;
import com.selvitec.rifle.net.RifleShotPayload;
import com.selvitec.rifle.net.RifleTunePayload;
import com.selvitec.rifle.shot.RifleSpells;
import com.selvitec.rifle.shot.RifleWorldTime;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwingAnimationType;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.UseEffects;

/** Registers the bolt rifle, its payloads and its server hooks. */
public final class Rifle {

    public static final ResourceKey<Item> KEY =
            ResourceKey.create(Registries.ITEM, SelvitecMaxMod.id("ultrafast/bolt_rifle"));

    /**
     * setId is given the same KEY that the item is registered under, so the properties and the
     * registry entry name the same item.
     */
    public static final Item BOLT_RIFLE = Registry.register(
            BuiltInRegistries.ITEM,
            KEY,
            new BoltRifleItem(
                    new Item.Properties()
                            .setId(KEY)
                            .stacksTo(1)
                            .rarity(Rarity.EPIC)
                            .fireResistant()
                            .component(DataComponents.USE_EFFECTS, new UseEffects(false, false, 0.35F))
                            // No swing when attacking with it.
                            .component(DataComponents.ATTACK_ANIMATION, new SwingAnimation(SwingAnimationType.NONE, 6))
            )
    );

    private Rifle() {}

    public static void init() {
        RifleSounds.init();

        // The rifle is added to both the vanilla combat tab and the mod's own tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT)
                .register((FabricCreativeModeTabOutput output) -> output.accept(BOLT_RIFLE));
        CreativeModeTabEvents.modifyOutputEvent(SelvitecItems.TAB)
                .register((FabricCreativeModeTabOutput output) -> output.accept(BOLT_RIFLE));

        // Each payload type is registered before any receiver below uses it. Serverbound types
        // carry client requests (tune, mark). Clientbound types carry shot, cooldown and mark
        // state back to players.
        PayloadTypeRegistry.serverboundPlay().register(RifleTunePayload.TYPE, RifleTunePayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(RifleMarkPayload.TYPE, RifleMarkPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RifleShotPayload.TYPE, RifleShotPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RifleCooldownsPayload.TYPE, RifleCooldownsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RifleMarkSyncPayload.TYPE, RifleMarkSyncPayload.CODEC);

        // RifleAim.onMark checks the request itself: it clears the mark when the kind is 0 or the
        // player no longer holds the rifle.
        ServerPlayNetworking.registerGlobalReceiver(
                RifleMarkPayload.TYPE,
                (payload, context) -> RifleAim.onMark(context.player(), payload)
        );

        // RifleAim.tune drops a non-finite power or a NaN damage, and clamps any other value
        // before storing it.
        ServerPlayNetworking.registerGlobalReceiver(
                RifleTunePayload.TYPE,
                (payload, context) -> RifleAim.tune(context.player(), payload.power(), payload.damage())
        );

        // A joining player learns its current cooldown.
        ServerPlayConnectionEvents.JOIN.register(
                (listener, sender, server) -> RifleAim.sendCooldown(listener.player)
        );

        // Spells, world time and footing advance once per server tick, in that order.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            RifleSpells.tick(server);
            RifleWorldTime.tick(server);
            RifleFooting.tick(server);
        });

        // Rifle state does not outlive the server.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // RifleAim keeps cooldowns as absolute game times, keyed by player UUID in static
            // maps. Clearing them here stops a stale cooldown from being compared against the next
            // world's clock when that world runs in the same process.
            RifleWorldTime.reset();
            RifleSpells.clear();
            RifleAim.clearAll();
            RifleFooting.clear();
        });
    }
}

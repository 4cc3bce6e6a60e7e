/*
 * Sets up the client side of the mod: a special item renderer for geo models, the melee weapon's
 * right-attack hook, an inspect key, item-style renderers for three thrown entities, and receivers
 * for six server payloads. Each receiver hands its work to the client thread. One end-of-tick
 * callback advances the screen shake and the rig, turns inspect key presses into rig animations,
 * and runs a delayed cool-down log. The checkIn and checkGroup fields carry state from the
 * cool-down receiver to that callback, so the held item is logged when the packet arrives and once
 * more a tick later.
 */
package com.selvitec.ultrafast.client;

import com.selvitec.ultrafast.client.rig.RigMachine;
import com.selvitec.ultrafast.item.melee.MeleeWeaponItem;
import com.selvitec.ultrafast.network.CoolDownPayload;
import com.selvitec.ultrafast.network.ShakeScreenPayload;
import com.selvitec.ultrafast.network.ShieldDisablePayload;
import com.selvitec.ultrafast.network.ShieldShakePayload;
import com.selvitec.ultrafast.network.SoundPayload;
import com.selvitec.ultrafast.network.SplashParticlePayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.world.entity.player.Player;

public class UltraFastClient implements ClientModInitializer {

    /**
     * Ticks until the held item's cool-down is logged again, and the group the last
     * cool-down packet named.
     */
    private static int checkIn;
    /**
     * Stays empty until the first cool-down packet arrives, and is only read to build the delayed
     * log message.
     */
    private static String checkGroup = "";

    @Override
    public void onInitializeClient() {
        // Special item renderer for geo models, looked up by GeoItemRenderer.ID.
        SpecialModelRenderers.ID_MAPPER.put(
                com.selvitec.ultrafast.client.geo.GeoItemRenderer.ID,
                com.selvitec.ultrafast.client.geo.GeoItemRenderer.Unbaked.CODEC);

        // Client hook for the melee weapon's right attack.
        MeleeWeaponItem.clientRight = com.selvitec.ultrafast.client.rig.RigInput::attackRight;
        // Inspect key binding in the mod's own category.
        net.minecraft.client.KeyMapping.Category category =
                net.minecraft.client.KeyMapping.Category.register(
                        net.minecraft.resources.Identifier.fromNamespaceAndPath("selvitec", "ultrafast"));
        // Defaults to the H key under the category registered just above. The tick callback below
        // captures this mapping and drains its queued presses.
        net.minecraft.client.KeyMapping inspectKey = net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper
                .registerKeyMapping(new net.minecraft.client.KeyMapping(
                        "key.selvitec.ultrafast.inspect", com.mojang.blaze3d.platform.InputConstants.Type.KEYBOARD,
                        com.mojang.blaze3d.platform.InputConstants.KEY_H, category));
        // Thrown entities render as their item.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
                .register(com.selvitec.ultrafast.entity.UltraFastEntities.GRENADE,
                        net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        // Registered the same way as the grenade, so it also renders as its item.
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
                .register(com.selvitec.ultrafast.entity.UltraFastEntities.DAZZLE,
                        net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
        net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry
                .register(com.selvitec.ultrafast.entity.UltraFastEntities.HAZE,
                        net.minecraft.client.renderer.entity.ThrownItemRenderer::new);

        // Client handlers for the server's payloads.
        ClientPlayNetworking.registerGlobalReceiver(CoolDownPayload.TYPE, (payload, context) -> {
            // Runs on the client thread.
            context.client().execute(() -> {
                // The player can be null if the packet arrives before a local player exists. The
                // cool-down is then dropped, but the packet is still logged with player false.
                net.minecraft.client.player.LocalPlayer p = context.player();
                com.selvitec.ultrafast.UltraFast.LOGGER.info(
                        "SELVITEC-ULTRAFAST client cool-down packet: group {} ticks {} player {}",
                        payload.id(), payload.duration(), p != null);
                if (p != null) {
                    // Puts the cool-down on the group named by the packet's id, so it applies to
                    // every item in that group, not only the held stack.
                    p.getCooldowns().addCooldown(payload.id(), payload.duration());
                    checkGroup = payload.id().toString();
                    // Setting this to 1 makes the tick callback's pre-decrement reach 0 at the
                    // next end of tick, so the check runs once. A second packet before then
                    // restarts the count and replaces checkGroup.
                    checkIn = 1;
                    logHeld(p, "at receipt");
                }
            });
        });

        // Shield shake plays rig animation 9.
        ClientPlayNetworking.registerGlobalReceiver(ShieldShakePayload.TYPE,
                (payload, context) -> context.client()
                        .execute(() -> com.selvitec.ultrafast.client.rig.RigController.fire(RigMachine.IN_NORMAL_SHAKE)));

        // Shield disable plays rig animation 8.
        ClientPlayNetworking.registerGlobalReceiver(ShieldDisablePayload.TYPE,
                (payload, context) -> context.client()
                        .execute(() -> com.selvitec.ultrafast.client.rig.RigController.fire(RigMachine.IN_HARD_SHAKE)));

        // Screen shake, sounds and splash particles.
        ClientPlayNetworking.registerGlobalReceiver(ShakeScreenPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ClientEffects.shake(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SoundPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ClientEffects.sound(payload)));
        ClientPlayNetworking.registerGlobalReceiver(SplashParticlePayload.TYPE, (payload, context) ->
                context.client().execute(() -> ClientEffects.splash(payload)));

        // Runs at the end of every client tick. The shake values computed here are the ones
        // shakeView adds to the camera on later frames.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ClientEffects.tick();
            com.selvitec.ultrafast.client.rig.RigController
                    .tick(client);
            // Each press of the inspect key fires rig animation 1.
            while (inspectKey.consumeClick())
                com.selvitec.ultrafast.client.rig.RigController.fire(RigMachine.IN_INSPECT);
            // Re-check the held item's cool-down one tick after the packet.
            if (checkIn > 0 && --checkIn == 0) {
                // The player may be gone by the time of the delayed check. The log is then
                // skipped, and checkIn is already back at 0.
                net.minecraft.client.player.LocalPlayer p = client.player;
                if (p != null)
                    logHeld(p, "one tick after the packet (expected group " + checkGroup + ")");
            }
        });
    }

    /**
     * Logs the main-hand stack and the group its USE_COOLDOWN component names. It also logs
     * whether the player's cool-downs cover that stack and its remaining fraction at partial tick
     * 0, so the component's group can be compared with checkGroup.
     */
    private static void logHeld(Player p, String when) {
        net.minecraft.world.item.ItemStack stack = p.getMainHandItem();
        // This is null for stacks without the component, and the group inside it is optional.
        // Either case is logged as "none".
        var uc = stack.get(net.minecraft.core.component.DataComponents.USE_COOLDOWN);
        // The group named by the held stack's own cool-down component.
        String mine = uc != null && uc.cooldownGroup().isPresent()
                ? uc.cooldownGroup().get().toString() : "none";
        com.selvitec.ultrafast.UltraFast.LOGGER.info(
                "SELVITEC-ULTRAFAST cool-down check {}: held {} component group {} on cooldown {} percent {}",
                when, stack.getItem(), mine,
                p.getCooldowns().isOnCooldown(stack),
                p.getCooldowns().getCooldownPercent(stack, 0.0f));
    }
}

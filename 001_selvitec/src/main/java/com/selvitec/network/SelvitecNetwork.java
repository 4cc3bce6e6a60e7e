/*
 * Declares the mod's custom payloads with Fabric's payload type registry, two serverbound and
 * three clientbound, and attaches server handlers for both serverbound ones. Outgoing clientbound
 * packets go through sendToClient, which drops them for players whose client has not declared that
 * channel.
 */
package com.selvitec.network;

import com.selvitec.magic.Casting;
import com.selvitec.star.gravitia.GravitiaReadyPayload;
import com.selvitec.star.gravitia.GravitiaSpell;
import com.selvitec.star.gravitia.GravitiaSyncPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/**
 * All payload registration in one place.
 */
public final class SelvitecNetwork {

    private SelvitecNetwork() {
    }

    /** Declares the payload types and wires the server receivers. */
    public static void registerCommon() {
        PayloadTypeRegistry.serverboundPlay().register(CastSkillPayload.TYPE, CastSkillPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SpellFxPayload.TYPE, SpellFxPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(CooldownPayload.TYPE, CooldownPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(GravitiaReadyPayload.TYPE, GravitiaReadyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(GravitiaSyncPayload.TYPE, GravitiaSyncPayload.CODEC);

        // Each handler gets the decoded payload and takes the sending player from the context; a
        // cast request is forwarded with its raw skill index, and the ready signal only marks that
        // player.
        ServerPlayNetworking.registerGlobalReceiver(CastSkillPayload.TYPE, (payload, context) ->
                Casting.request(context.player(), payload.skill()));
        ServerPlayNetworking.registerGlobalReceiver(GravitiaReadyPayload.TYPE, (payload, context) -> GravitiaSpell.markReady(context.player()));
    }

    /** Sends only when the recipient can read the channel, so plain clients are never disconnected. */
    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        // The check is made per payload type, so a client that lacks one channel still receives
        // the others.
        if (ServerPlayNetworking.canSend(player, payload.type())) {
            ServerPlayNetworking.send(player, payload);
        }
    }

}

/*
 * Registers each custom payload type with Fabric, station actions as serverbound and all the rest
 * as clientbound, and routes every received station action, with its sender, to Sessions.handle.
 * It also pushes the server's crafting recipes, built by recipes, to a player on joining and to
 * every online player after each successful data pack reload. A type must be registered before it
 * can be sent or received, so register belongs in startup.
 */
package com.selvitec.cinematic.net;

import com.selvitec.cinematic.station.Sessions;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/** Registers every payload of the mod and the server's receiver of station actions. */
public final class Network {
    private Network() {}

    public static void register() {
        // This is the only serverbound type; every other payload registered here flows from server
        // to client.
        PayloadTypeRegistry.serverboundPlay().register(StationActionPayload.TYPE, StationActionPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SessionClosePayload.TYPE, SessionClosePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(AtStationPayload.TYPE, AtStationPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MenuDisplayPayload.TYPE, MenuDisplayPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MenuFxPayload.TYPE, MenuFxPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FurnaceStatePayload.TYPE, FurnaceStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FurnaceContentsPayload.TYPE, FurnaceContentsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(EnchantDisplayPayload.TYPE, EnchantDisplayPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(EnchantFxPayload.TYPE, EnchantFxPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(TableContentsPayload.TYPE, TableContentsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RecipeSyncPayload.TYPE, RecipeSyncPayload.CODEC);

        // The context supplies the sending player, so the handler acts on whoever sent the action.
        ServerPlayNetworking.registerGlobalReceiver(StationActionPayload.TYPE,
                (payload, context) -> Sessions.handle(context.player(), payload));

        // The client learns the crafting recipes on joining, and again after every reload.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                PacketDistributor.sendToPlayer(handler.player, recipes(server)));
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> {
            // A failed reload sends nothing, so clients keep the recipes they last received.
            if (!success) return;
            // The payload is built once and the same instance goes to every online player.
            RecipeSyncPayload payload = recipes(server);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) PacketDistributor.sendToPlayer(player, payload);
        });
    }

    /** Every crafting recipe the server knows. */
    static RecipeSyncPayload recipes(MinecraftServer server) {
        List<RecipeHolder<?>> crafting = new ArrayList<>();
        for (RecipeHolder<?> holder : server.getRecipeManager().getRecipes()) {
            // An exact type match keeps only crafting recipes; smelting and every other recipe
            // type are left out.
            if (holder.value().getType() == RecipeType.CRAFTING) crafting.add(holder);
        }
        return new RecipeSyncPayload(crafting);
    }
}

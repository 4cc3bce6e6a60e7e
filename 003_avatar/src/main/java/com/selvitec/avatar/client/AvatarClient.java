package com.selvitec.avatar.client;

import com.selvitec.avatar.net.AvatarNetwork;
import com.selvitec.avatar.net.AvatarPing;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.EntityTypes;

/**
 * Entry point of the client half of Avatar: registers the wheel keys, the ping and avatar
 * delivery receivers, the client tick hook, and the avatar layer on the player renderer.
 */
public final class AvatarClient {
  private AvatarClient() {}

  /** Registers the key bindings, network receivers, tick hook and the player render layer. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void register() {
    AvatarWheelKeys.register();
    // Incoming pings are delivered on the client thread.
    ClientPlayNetworking.registerGlobalReceiver(
        AvatarPing.DOWN,
        (payload, context) ->
            Minecraft.getInstance()
                .execute(
                    () ->
                        AvatarPings.deliver(
                            payload.sender(), payload.name(), payload.text())));
    // once per client tick
    ClientTickEvents.END_CLIENT_TICK.register(client -> AvatarEvents.tick());
    // A remote player's avatar arrived: hand it to the remote avatar store.
    ClientPlayNetworking.registerGlobalReceiver(
        AvatarNetwork.AvatarDelivery.TYPE,
        (payload, context) ->
            RemoteAvatars.accept(payload.owner(), payload.bundle()));
    // The server announces each player's permission level to everyone.
    ClientPlayNetworking.registerGlobalReceiver(
        AvatarNetwork.LEVEL,
        (payload, context) -> RemoteAvatars.level(payload.player(), payload.category()));
    // Attach the avatar layer to the player renderer.
    LivingEntityRenderLayerRegistrationCallback.EVENT.register(
        (entityType, renderer, helper, context) -> {
          // Only the player renderer gets the layer. The unchecked cast assumes that renderer is a
          // RenderLayerParent over AvatarRenderState and PlayerModel, which is why the warnings
          // are suppressed.
          if (entityType == EntityTypes.PLAYER) {
            RenderLayerParent<AvatarRenderState, PlayerModel> parent =
                (RenderLayerParent<AvatarRenderState, PlayerModel>) renderer;
            helper.register(new AvatarLayer(parent));
          }
        });
  }
}

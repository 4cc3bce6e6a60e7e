package com.selvitec.ultrafast.network;

import com.selvitec.ultrafast.item.consumable.TimedUseItem;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Registra os tipos de payload do UltraFast nos registros do Fabric e os
 * receptores do servidor: pedido de ataque do cliente
 * ({@link MeleeAttackRequestPayload}, delegado a {@link MeleeNetwork}),
 * preparacao do golpe ({@link MeleePrepareAttackPayload}, respondida com
 * {@link MeleeAnimationSyncPayload}) e o cancelamento de usos em alternancia
 * ({@link CancelTogglePayload}).
 */
public final class UltraFastNetwork {

    /** Guarda para que o registro ocorra uma unica vez, mesmo com varios init. */
    private static boolean registered;

    /** Classe utilitaria: sem estado, sem instancias. */
    private UltraFastNetwork() {}

    /** Registra os payloads e os receptores uma unica vez. */
    public static synchronized void register() {
        // The flag is set before anything is registered, so a call that fails part way through is
        // never retried by a later call.
        if (registered) {
            return;
        }
        registered = true;

        // Serverbound types must be registered before the receivers below, because Fabric only
        // accepts a receiver for a payload type it already knows.
        PayloadTypeRegistry.serverboundPlay().register(
                CancelTogglePayload.TYPE, CancelTogglePayload.CODEC);

        PayloadTypeRegistry.clientboundPlay().register(
                CoolDownPayload.TYPE, CoolDownPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(SoundPayload.TYPE, SoundPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                ShakeScreenPayload.TYPE, ShakeScreenPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                ShieldDisablePayload.TYPE, ShieldDisablePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                ShieldShakePayload.TYPE, ShieldShakePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                ResetMeleeSyncPayload.TYPE, ResetMeleeSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                SplashParticlePayload.TYPE, SplashParticlePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                PackSyncPayload.TYPE, PackSyncPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
                MeleeAttackRequestPayload.TYPE, MeleeAttackRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
                MeleePrepareAttackPayload.TYPE, MeleePrepareAttackPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                MeleeAnimationSyncPayload.TYPE, MeleeAnimationSyncPayload.CODEC);

        // Receivers run on the network thread, so each one passes its work to the server thread
        // through execute before touching the player or the world.
        ServerPlayNetworking.registerGlobalReceiver(MeleeAttackRequestPayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> MeleeNetwork.attackRequest(context.player(), payload)));
        ServerPlayNetworking.registerGlobalReceiver(MeleePrepareAttackPayload.TYPE,
                (payload, context) -> context.server().execute(() -> {
                    // A null result means nothing is sent back for this request.
                    MeleeAnimationSyncPayload sync = MeleeNetwork.prepare(context.player(), payload);
                    if (sync != null) {
                        // Devolve a sincronizacao da animacao ao proprio jogador que pediu.
                        ServerPlayNetworking.send(context.player(), sync);
                    }
                }));

        ServerPlayNetworking.registerGlobalReceiver(CancelTogglePayload.TYPE,
                (payload, context) -> context.server().execute(
                        () -> cancelToggleUse(context.player())));
    }

    /**
     * Para o uso em curso se o item usado for um {@link TimedUseItem}
     * configurado como alternancia ({@code toggle}). Outros usos nao sao
     * afetados.
     *
     * @return {@code true} se houve algo para desligar
     */
    public static boolean cancelToggleUse(ServerPlayer player) {
        // Any other case returns false and leaves the player as is: no use in progress, an item
        // that is not a TimedUseItem, or a TimedUseItem whose spec is not a toggle.
        if (player.isUsingItem()
                && player.getUseItem().getItem() instanceof TimedUseItem item
                && item.spec().toggle()) {
            player.stopUsingItem();
            return true;
        }
        return false;
    }
}

package com.selvitec.client.blade;

import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.ConcentrationRank;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.network.ActiveStateSyncPayload;
import com.selvitec.blade.network.MotionBroadcastPayload;
import com.selvitec.blade.network.RankSyncPayload;
import com.selvitec.blade.state.BladeActivity;
import com.selvitec.blade.state.BladeComponents;
import com.selvitec.blade.state.BladeState;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side receivers for blade activity, motion broadcast and rank sync payloads. Each one
 * is applied on the client thread.
 */
public final class BladeClientNetwork {
    private BladeClientNetwork() {
    }

    public static void init() {
        // Each handler defers to the client thread, and level or player are read only there. They
        // can be null by then, for example after a disconnect, which each apply method checks.
        ClientPlayNetworking.registerGlobalReceiver(ActiveStateSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> applyActivity(context.client().level, payload)));
        ClientPlayNetworking.registerGlobalReceiver(MotionBroadcastPayload.TYPE, (payload, context) ->
                context.client().execute(() -> applyMotion(context.client().level, payload)));
        ClientPlayNetworking.registerGlobalReceiver(RankSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> applyRank(context.client().player, payload)));
    }

    /**
     * Resolves the broadcasting player and posts its combo; an absent entity or unknown combo
     * is a no-op.
     */
    static void applyMotion(ClientLevel level, MotionBroadcastPayload payload) {
        if (level == null) return;
        Entity entity = level.getEntity(payload.playerId());
        if (!(entity instanceof AbstractClientPlayer player)) return;
        ComboState combo = ComboState.NONE.valueOf(payload.combo());
        if (combo == null) return;
        BladeClientMotion.post(player, combo);
    }

    static void applyActivity(ClientLevel level, ActiveStateSyncPayload payload) {
        // Entities not loaded on this client are skipped.
        if (level == null || !(level.getEntity(payload.entityId()) instanceof LivingEntity target)) return;
        ItemStack stack = target.getItemInHand(InteractionHand.MAIN_HAND);
        // Only a blade in the main hand receives the activity.
        if (stack.isEmpty() || !BladeState.has(stack)) return;
        BladeActivity activity = payload.activity();
        // This sets the component on the stack the client holds. No other copy is touched.
        stack.set(BladeComponents.BLADE_ACTIVITY, activity);
    }

    /**
     * Mirrors the rank from the server by writing the raw rank point, and records a rank rise
     * when the level went up.
     */
    static void applyRank(LocalPlayer player,
                          RankSyncPayload payload) {
        if (player == null) return;
        ConcentrationRank rank = BladeAttachments.rank(player);

        long time = player.level().getGameTime();
        // The old rank must be read before the raw point is overwritten; otherwise a rise could
        // never be detected.
        ConcentrationRank.ConcentrationRanks oldRank = rank.getRank(time);
        rank.setRawRankPoint(payload.rawPoint());
        // Timestamps use this client's game time.
        rank.setLastUpdate(time);

        // Only a strict level increase records a rise. An equal or lower level leaves the last
        // rise time unchanged.
        if (oldRank.level < rank.getRank(time).level) {
            rank.setLastRankRise(time);
        }
    }
}

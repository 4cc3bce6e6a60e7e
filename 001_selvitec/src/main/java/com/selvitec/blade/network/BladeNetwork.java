/*
 * Connects the blade payloads to Fabric networking in both directions. init registers the one
 * serverbound and three clientbound codecs, routes incoming move commands to receiveMoveCommand,
 * and hooks the rank sync, target selection and combo motion callbacks. Incoming bitmasks replace
 * the player's input set and fire input events. Outgoing activity is sent only when it differs
 * from the value kept in the SENT_ACTIVITY attachment.
 */
package com.selvitec.blade.network;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.attach.ConcentrationRank;
import com.selvitec.blade.attach.InputState;
import com.selvitec.blade.combat.TargetSelector;
import com.selvitec.blade.combo.BladeMotionEvents;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.event.InputCommandEvents;
import com.selvitec.blade.state.BladeActivity;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.EnumSetConverter;
import com.selvitec.blade.util.InputCommand;
import com.selvitec.network.SelvitecNetwork;

import java.util.EnumSet;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Wires the blade's networking: registers every payload and its receivers, and
 * sends the server→client traffic (activity sync and combo motion broadcasts).
 */
public final class BladeNetwork {

    /** Radius of the combo motion broadcast, in blocks. */
    static final double MOTION_RADIUS = 20.0;

    /**
     * Last activity sent for each holder. It is only re-sent when the activity changes.
     */
    static final AttachmentType<BladeActivity> SENT_ACTIVITY = AttachmentRegistry.create(
            SelvitecMaxMod.id("blade_sent_activity"),
            b -> b.initializer(() -> BladeActivity.DEFAULT)
    );

    private BladeNetwork() {}

    public static void init() {
        // 注册所有载荷类型与流编解码器
        PayloadTypeRegistry.serverboundPlay().register(MoveCommandPayload.TYPE, MoveCommandPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ActiveStateSyncPayload.TYPE, ActiveStateSyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(MotionBroadcastPayload.TYPE, MotionBroadcastPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(RankSyncPayload.TYPE, RankSyncPayload.CODEC);

        // 服务端接收客户端发来的移动命令并更新输入指令 EnumSet 和其后的输入事件通告
        ServerPlayNetworking.registerGlobalReceiver(MoveCommandPayload.TYPE, (payload, context) -> {
            receiveMoveCommand(context.player(), payload.command());
        });
        // ConcentrationRank calls this hook with a player and a rank; it forwards only the raw
        // point count, which RankSyncPayload writes as a long.
        ConcentrationRank.SYNC = (player, rank) -> SelvitecNetwork.sendToClient(player, new RankSyncPayload(rank.getRawRankPoint()));
        InputCommandEvents.register(TargetSelector::onInputChange);
        BladeMotionEvents.register(BladeNetwork::broadcastMotion);
    }

    // 用客户端发来的指令位掩码替换玩家的输入指令集，并发布输入变化事件。
    static void receiveMoveCommand(ServerPlayer sender, int command) {
        // Commands from spectators or dead players are dropped without touching input state, as
        // are commands sent while the main hand holds no blade state.
        if (sender.isSpectator() || !sender.isAlive()) return;
        ItemStack stack = sender.getMainHandItem();
        if (stack.isEmpty() || !BladeState.has(stack)) return;

        InputState state = BladeAttachments.input(sender);
        // The set is cloned before clear and addAll mutate the same EnumSet in place; without the
        // copy, old would equal current and no key would count as newly pressed.
        EnumSet<InputCommand> old = state.getCommands().clone();
        state.getCommands().clear();
        // The whole set is replaced rather than merged, so a bit absent from the mask counts as
        // released.
        state.getCommands().addAll(EnumSetConverter.convertToEnumSet(InputCommand.class, command));
        EnumSet<InputCommand> current = state.getCommands().clone();
        long currentTime = sender.level().getGameTime();

        // 记录新按下的键的按下时间
        current.forEach(c -> {
            // Only keys absent from the previous set get a timestamp, so a key held across several
            // packets keeps its first press time. For example, with old {A} and current {A, B},
            // the game time is recorded for B only.
            if (!old.contains(c)) {
                state.getLastPressTimes().put(c, currentTime);
            }
        });

        InputCommandEvents.post(sender, state, old, current);
    }


    /**
     * Pushes the holder's activity to its trackers and itself, only when it differs from the
     * last activity sent.
     */
    public static void sendChanges(Entity holder, BladeState state) {
        BladeActivity now = state.activity();

        // getAttachedOrCreate yields BladeActivity.DEFAULT for a holder that was never synced, so
        // a holder whose activity is still the default sends nothing the first time.
        if (now.equals(holder.getAttachedOrCreate(SENT_ACTIVITY))) {
            return;
        }

        holder.setAttached(SENT_ACTIVITY, now);
        ActiveStateSyncPayload payload = new ActiveStateSyncPayload(holder.getId(), now);

        for (ServerPlayer watcher : PlayerLookup.tracking(holder)) {
            // The holder is skipped here if it appears among its own trackers, so the send below
            // is its only copy.
            if (watcher == holder) continue;
            SelvitecNetwork.sendToClient(watcher, payload);
        }
        // The holder itself receives the update exactly once.
        if (holder instanceof ServerPlayer self) {
            SelvitecNetwork.sendToClient(self, payload);
        }
    }

    /** Sends a player's combo path to every player within {@link #MOTION_RADIUS}. */
    public static void broadcastMotion(LivingEntity entity, ComboState combo) {
        if (!(entity instanceof ServerPlayer player)) return;
        MotionBroadcastPayload payload = new MotionBroadcastPayload(player.getUUID(), combo.getPath());
        // Recipients are picked by distance from the player's position in its level, not by who
        // tracks the player.
        for (ServerPlayer near : PlayerLookup.around(
                player.level(), player.position(), MOTION_RADIUS)) {
            SelvitecNetwork.sendToClient(near, payload);
        }
    }
}

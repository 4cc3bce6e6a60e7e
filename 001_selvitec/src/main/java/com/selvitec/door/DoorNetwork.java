/*
 * Registers three door payloads with Fabric and handles the two that arrive from clients.
 * Bench-setting payloads are applied to the doorwright bench menu the sender has open. Code
 * payloads are checked against the crafted door at the given position, and the outcome always goes
 * back to the sender as a result payload. `registerCommon` declares each payload type with its
 * codec before attaching the server receivers, so both receivers and the reply type have
 * registered codecs.
 */
package com.selvitec.door;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.door.bench.DoorwrightBenchMenu;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/// Payload registration and receivers for the door networking.
public final class DoorNetwork {

	private DoorNetwork() {}

	public static void registerCommon() {
		PayloadTypeRegistry.serverboundPlay().register(BenchSetting.TYPE, BenchSetting.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(EnterCode.TYPE, EnterCode.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(CodeResult.TYPE, CodeResult.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(BenchSetting.TYPE,
			(payload, context) -> setting(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(EnterCode.TYPE,
			(payload, context) -> enterCode(context.player(), payload));
	}

	static void setting(ServerPlayer player, BenchSetting payload) {
		// A payload is silently dropped unless the sender's open menu is a doorwright bench with a
		// bench attached and the menu is still valid for that player.
		if (player.containerMenu instanceof DoorwrightBenchMenu menu && menu.bench != null && menu.stillValid(player)) {
			menu.bench.set(payload.field, payload.value, payload.text);
			// Pushes the changed bench values out to the menu's listeners, so the client screen
			// reflects what the server accepted.
			menu.broadcastChanges();
		}
	}

	public static boolean enterCode(ServerPlayer player, EnterCode payload) {
		net.minecraft.core.BlockPos pos = payload.pos;
		// Stays false if the chunk is not loaded, the player is beyond interaction range plus one
		// block of margin, or the block entity there is not a crafted door.
		boolean right = false;
		if (player.level().isLoaded(pos) && player.isWithinBlockInteractionRange(pos, 1)
			&& player.level().getBlockEntity(pos) instanceof CraftedDoorBlockEntity door)
			right = door.enterCode(player, payload.code);
		// The reply goes out even when the code was never checked, so the client always learns the
		// outcome for that position; it is skipped only if the client cannot receive this payload
		// type.
		if (ServerPlayNetworking.canSend(player, CodeResult.TYPE))
			ServerPlayNetworking.send(player, new CodeResult(pos, right));
		return right;
	}

	/// A doorwright-bench setting change.
	public record BenchSetting(int field, int value, String text) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<BenchSetting> TYPE =
			new CustomPacketPayload.Type<>(SelvitecMaxMod.id("doorwright_setting"));
		public static final StreamCodec<FriendlyByteBuf, BenchSetting> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, BenchSetting::field,
			ByteBufCodecs.VAR_INT, BenchSetting::value,
			ByteBufCodecs.stringUtf8(8), BenchSetting::text,
			BenchSetting::new);

		@Override
		public Type<BenchSetting> type() {
			return TYPE;
		}
	}

	/// A code typed into a keypad.
	public record EnterCode(net.minecraft.core.BlockPos pos, String code) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<EnterCode> TYPE =
			new CustomPacketPayload.Type<>(SelvitecMaxMod.id("door_code"));
		public static final StreamCodec<FriendlyByteBuf, EnterCode> CODEC = StreamCodec.composite(
			net.minecraft.core.BlockPos.STREAM_CODEC, EnterCode::pos,
			ByteBufCodecs.stringUtf8(8), EnterCode::code,
			EnterCode::new);

		@Override
		public Type<EnterCode> type() {
			return TYPE;
		}
	}

	/// Whether the entered code was right, sent back to the typing player.
	public record CodeResult(net.minecraft.core.BlockPos pos, boolean right) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<CodeResult> TYPE =
			new CustomPacketPayload.Type<>(SelvitecMaxMod.id("door_code_result"));
		public static final StreamCodec<FriendlyByteBuf, CodeResult> CODEC = StreamCodec.composite(
			net.minecraft.core.BlockPos.STREAM_CODEC, CodeResult::pos,
			ByteBufCodecs.BOOL, CodeResult::right,
			CodeResult::new);

		@Override
		public Type<CodeResult> type() {
			return TYPE;
		}
	}
}

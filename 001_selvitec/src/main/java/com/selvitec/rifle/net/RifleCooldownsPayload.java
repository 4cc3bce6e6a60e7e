/*
 * Carries two parallel int arrays of cooldowns, holding the remaining and total values for each
 * entry. On the wire it is a VarInt count followed by one remaining/total VarInt pair per entry.
 */
package com.selvitec.rifle.net;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RifleCooldownsPayload(int[] remaining, int[] total) implements CustomPacketPayload {
	public static final Type<RifleCooldownsPayload> TYPE =
			new Type<>(SelvitecMaxMod.id("rifle_cooldowns"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RifleCooldownsPayload> CODEC = CustomPacketPayload.codec(
			(payload, buf) -> payload.write(buf),
			RifleCooldownsPayload::read);

	/**
	 * Bounds the array sizes that read() allocates, whatever count arrives: a count of 10000
	 * yields 4096 entries.
	 */
	public static final int MAX_ENTRIES = 4096;

	private static RifleCooldownsPayload read(RegistryFriendlyByteBuf buf) {
		int size = Math.min(buf.readVarInt(), MAX_ENTRIES);
		int[] remaining = new int[size];
		int[] total = new int[size];
		for (int i = 0; i < size; i++) {
			remaining[i] = buf.readVarInt();
			total[i] = buf.readVarInt();
		}
		return new RifleCooldownsPayload(remaining, total);
	}

	/**
	 * The loop runs over remaining.length and indexes total at the same positions, so total must
	 * be at least as long as remaining.
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(remaining.length);
		for (int i = 0; i < remaining.length; i++) {
			buf.writeVarInt(remaining[i]);
			buf.writeVarInt(total[i]);
		}
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

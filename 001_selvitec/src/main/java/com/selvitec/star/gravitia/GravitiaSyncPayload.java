/*
 * Carries a map from world id strings to float arrays as a custom packet, keeping insertion order
 * through LinkedHashMap. high and low split a 32-bit seed into two 16-bit halves stored as floats.
 * Floats hold integers below 2^24 exactly, so both halves arrive intact. read and write use the
 * same layout: a count, then for each entry an id, a length and the floats.
 */
package com.selvitec.star.gravitia;

import com.selvitec.SelvitecMaxMod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record GravitiaSyncPayload(Map<String, float[]> worlds) implements CustomPacketPayload {

	public static final Type<GravitiaSyncPayload> TYPE = new Type<>(SelvitecMaxMod.id("void_worlds"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GravitiaSyncPayload> CODEC = CustomPacketPayload.codec(
			GravitiaSyncPayload::write, GravitiaSyncPayload::read);

	/**
	 * For seed 0x12345678, high gives 4660 (0x1234) and low gives 22136 (0x5678).
	 */
	public static float high(int seed) {
		return (seed >>> 16) & 0xFFFF;
	}

	public static float low(int seed) {
		return seed & 0xFFFF;
	}

	public static GravitiaSyncPayload read(RegistryFriendlyByteBuf buf) {
		// Reads at most 256 entries and at most 16 floats per entry, with ids of up to 256
		// characters.
		int count = Math.min(buf.readVarInt(), 256);
		Map<String, float[]> worlds = new LinkedHashMap<>();
		for (int i = 0; i < count; i++) {
			String id = buf.readUtf(256);
			float[] values = new float[Math.min(buf.readVarInt(), 16)];
			for (int j = 0; j < values.length; j++) {
				values[j] = buf.readFloat();
			}
			worlds.put(id, values);
		}
		return new GravitiaSyncPayload(worlds);
	}

	/**
	 * The field order must match read: entry count, then each id, value count and values.
	 */
	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(worlds.size());
		worlds.forEach((id, values) -> {
			buf.writeUtf(id, 256);
			buf.writeVarInt(values.length);
			for (float value : values) {
				buf.writeFloat(value);
			}
		});
	}

	@Override
	public Type<GravitiaSyncPayload> type() {
		return TYPE;
	}
}

/*
 * Carries a power and damage pair as two raw floats, in that order. No range check happens here;
 * RifleTuning.clamped is what bounds such values, mapping non-finite power to the default and
 * non-positive damage to infinity.
 */
package com.selvitec.rifle.net;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RifleTunePayload(float power, float damage) implements CustomPacketPayload {
	public static final Type<RifleTunePayload> TYPE = new Type<>(SelvitecMaxMod.id("rifle_tune"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RifleTunePayload> CODEC = CustomPacketPayload.codec(
			(payload, buf) -> payload.write(buf),
			RifleTunePayload::new);

	private RifleTunePayload(RegistryFriendlyByteBuf buf) {
		// Reads the two floats in the same order write() emits them; swapping the order would
		// exchange power and damage.
		this(buf.readFloat(), buf.readFloat());
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeFloat(power);
		buf.writeFloat(damage);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

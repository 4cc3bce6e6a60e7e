package com.selvitec.rifle.net;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A shooter's mark as the server keeps it, sent to the shooter and to the players tracking them. kind is one of
 * {@link RifleMarkPayload}'s constants; kind 0 with entity -1 means the shooter has no mark. chargeStart is the
 * draw tick at which the mark was set.
 */
public record RifleMarkSyncPayload(int shooter, int kind, double x, double y, double z, int entity, int chargeStart)
		implements CustomPacketPayload {
	public static final Type<RifleMarkSyncPayload> TYPE = new Type<>(SelvitecMaxMod.id("rifle_mark_sync"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RifleMarkSyncPayload> CODEC = CustomPacketPayload.codec(
			(payload, buf) -> payload.write(buf),
			RifleMarkSyncPayload::new);

	/**
	 * The read order must match write(): two varints, three doubles, two varints.
	 */
	private RifleMarkSyncPayload(RegistryFriendlyByteBuf buf) {
		this(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
				buf.readVarInt(), buf.readVarInt());
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(shooter);
		buf.writeVarInt(kind);
		buf.writeDouble(x);
		buf.writeDouble(y);
		buf.writeDouble(z);
		buf.writeVarInt(entity);
		buf.writeVarInt(chargeStart);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

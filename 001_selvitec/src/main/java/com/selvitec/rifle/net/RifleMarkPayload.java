/*
 * Describes the rifle's current mark as a kind code, a position and an entity id. It is written as
 * a VarInt kind, three doubles for x, y and z, then a VarInt entity.
 */
package com.selvitec.rifle.net;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RifleMarkPayload(int kind, double x, double y, double z, int entity) implements CustomPacketPayload {
	/**
	 * Kind codes: NONE means no mark, POINT a position, ENTITY an entity referenced by the entity
	 * field, and SKY a sky mark.
	 */
	public static final int NONE = 0;
	public static final int POINT = 1;
	public static final int ENTITY = 2;
	public static final int SKY = 3;

	public static final Type<RifleMarkPayload> TYPE = new Type<>(SelvitecMaxMod.id("rifle_mark"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RifleMarkPayload> CODEC = CustomPacketPayload.codec(
			(payload, buf) -> payload.write(buf),
			RifleMarkPayload::new);

	private RifleMarkPayload(RegistryFriendlyByteBuf buf) {
		// The read order must match write() field for field, or every later value is misread.
		this(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt());
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(kind);
		buf.writeDouble(x);
		buf.writeDouble(y);
		buf.writeDouble(z);
		buf.writeVarInt(entity);
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

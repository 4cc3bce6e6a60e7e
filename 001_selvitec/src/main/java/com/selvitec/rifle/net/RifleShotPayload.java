/*
 * Describes one fired rifle shot: the shooter's id, muzzle and target positions, a ground height,
 * crater, charge and power floats, a long seed, and a bitmask of flags. It is written as a VarInt,
 * seven doubles, three floats, a long and a VarInt, in record order. muzzle() and target() rebuild
 * vectors from the coordinates, and has() tests the flags.
 */
package com.selvitec.rifle.net;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record RifleShotPayload(
		int shooter,
		double muzzleX, double muzzleY, double muzzleZ,
		double targetX, double targetY, double targetZ,
		double groundY,
		float crater,
		float charge,
		float power,
		long seed,
		int flags
) implements CustomPacketPayload {
	/**
	 * The flags are single bits, so they combine by OR: flags 33 means FLAG_ERASE plus
	 * FLAG_AIRBURST.
	 */
	public static final int FLAG_ERASE = 1;
	public static final int FLAG_FULL = 2;
	public static final int FLAG_WORLD_TIME = 8;
	public static final int FLAG_ENTITY = 16;
	public static final int FLAG_AIRBURST = 32;

	public static final Type<RifleShotPayload> TYPE = new Type<>(SelvitecMaxMod.id("rifle_shot"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RifleShotPayload> CODEC = CustomPacketPayload.codec(
			(payload, buf) -> payload.write(buf),
			RifleShotPayload::new);

	private RifleShotPayload(RegistryFriendlyByteBuf buf) {
		// The argument order must mirror write() exactly, since the fields carry no tags on the
		// wire.
		this(
				buf.readVarInt(),
				buf.readDouble(), buf.readDouble(), buf.readDouble(),
				buf.readDouble(), buf.readDouble(), buf.readDouble(),
				buf.readDouble(),
				buf.readFloat(), buf.readFloat(), buf.readFloat(),
				buf.readLong(),
				buf.readVarInt());
	}

	private void write(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(shooter);
		buf.writeDouble(muzzleX);
		buf.writeDouble(muzzleY);
		buf.writeDouble(muzzleZ);
		buf.writeDouble(targetX);
		buf.writeDouble(targetY);
		buf.writeDouble(targetZ);
		buf.writeDouble(groundY);
		buf.writeFloat(crater);
		buf.writeFloat(charge);
		buf.writeFloat(power);
		buf.writeLong(seed);
		buf.writeVarInt(flags);
	}

	public Vec3 muzzle() {
		return new Vec3(muzzleX, muzzleY, muzzleZ);
	}

	public Vec3 target() {
		return new Vec3(targetX, targetY, targetZ);
	}

	public boolean has(int flag) {
		// True if any bit of the argument is set in flags. Example: with flags 33, has(32) is true
		// and has(2) is false.
		return (flags & flag) != 0;
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

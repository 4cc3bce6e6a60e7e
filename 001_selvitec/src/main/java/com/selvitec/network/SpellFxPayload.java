/*
 * Encoded field by field by a hand-written codec, so read and write must keep the same order. A
 * fixed block of six doubles, a float and a long (60 bytes) sits between the leading var-ints and
 * the var-int target list and flags. The record is immutable, so adding flags goes through
 * withFlags, which builds a copy.
 */
package com.selvitec.network;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Spell effect sent from server to client: origin, target point, yaw, seed, target entity ids
 * and flag bits.
 */
public record SpellFxPayload(
        int spell,
        int casterId,
        double ox, double oy, double oz,
        double tx, double ty, double tz,
        float yaw,
        long seed,
        int[] targets,
        int flags) implements CustomPacketPayload {

    /**
     * Each flag is a distinct bit (1, 2, 4, 8, 16, 32), so flags combine with OR and are tested
     * with AND.
     */
    public static final int FLAG_EMPOWERED = 1;
    public static final int FLAG_BIND = 1 << 1;
    public static final int FLAG_WITHER = 1 << 2;
    public static final int FLAG_ALWAYS = 1 << 3;
    public static final int FLAG_SHARED = 1 << 4;
    public static final int FLAG_REMOTE = 1 << 5;

    public static final Type<SpellFxPayload> TYPE =
            new Type<>(SelvitecMaxMod.id("spell_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpellFxPayload> CODEC =
            CustomPacketPayload.codec(SpellFxPayload::write, SpellFxPayload::read);

    /** Target lists are capped on both sides. */
    public static final int MAX_TARGETS = 2048;

    private static SpellFxPayload read(RegistryFriendlyByteBuf buf) {
        int spell = buf.readVarInt();
        int casterId = buf.readVarInt();
        double ox = buf.readDouble();
        double oy = buf.readDouble();
        double oz = buf.readDouble();
        double tx = buf.readDouble();
        double ty = buf.readDouble();
        double tz = buf.readDouble();
        float yaw = buf.readFloat();
        long seed = buf.readLong();
        // The declared count is clamped before the array is allocated, so a count of 10000 gives
        // an array of 2048.
        int[] targets = new int[Math.min(buf.readVarInt(), MAX_TARGETS)];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = buf.readVarInt();
        }
        int flags = buf.readVarInt();
        return new SpellFxPayload(spell, casterId, ox, oy, oz, tx, ty, tz, yaw, seed, targets, flags);
    }

    /**
     * OR keeps any bits already set: withFlags(FLAG_BIND) on flags 1 gives 3. The copy holds the
     * same targets array rather than a duplicate.
     */
    public SpellFxPayload withFlags(int bits) {
        return new SpellFxPayload(spell, casterId, ox, oy, oz, tx, ty, tz, yaw, seed, targets, flags | bits);
    }

    public int primaryTarget() {
        // Returns -1 to mean no target when the list is empty.
        return targets.length > 0 ? targets[0] : -1;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(spell);
        buf.writeVarInt(casterId);
        buf.writeDouble(ox);
        buf.writeDouble(oy);
        buf.writeDouble(oz);
        buf.writeDouble(tx);
        buf.writeDouble(ty);
        buf.writeDouble(tz);
        buf.writeFloat(yaw);
        buf.writeLong(seed);
        // Targets beyond the first 2048 are left out of the packet.
        int count = Math.min(targets.length, MAX_TARGETS);
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            buf.writeVarInt(targets[i]);
        }
        buf.writeVarInt(flags);
    }

    @Override
    public Type<SpellFxPayload> type() {
        return TYPE;
    }
}

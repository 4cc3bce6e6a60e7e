/*
 * Sends a melee action with two vectors, as an enum ordinal followed by six raw doubles;
 * MeleeNetwork.prepare reads only the action from it.
 */
package com.selvitec.ultrafast.network;

import com.selvitec.ultrafast.item.melee.MeleeAction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

/**
 * Carries the melee action together with the origin and direction of the
 * swing.
 */
public record MeleePrepareAttackPayload(MeleeAction action, Vec3 origin, Vec3 direction) implements CustomPacketPayload {

    public static final Type<MeleePrepareAttackPayload> TYPE = new Type<>(UltraFastPayloads.id("melee_prepare_attack"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MeleePrepareAttackPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeEnum(payload.action());
                        writeVec(buf, payload.origin());
                        writeVec(buf, payload.direction());
                    },
                    buf -> new MeleePrepareAttackPayload(buf.readEnum(MeleeAction.class), readVec(buf), readVec(buf))
            );

    /**
     * Each vector takes 24 bytes as full-precision x, y, z doubles, so the two vectors add 48
     * bytes after the action.
     */
    private static void writeVec(RegistryFriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x);
        buf.writeDouble(v.y);
        buf.writeDouble(v.z);
    }

    private static Vec3 readVec(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<MeleePrepareAttackPayload> type() {
        return TYPE;
    }
}

/*
 * Carries one skill index from client to server; SelvitecNetwork registers it as serverbound and
 * passes the decoded index to Casting.request for the sending player.
 */
package com.selvitec.network;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-to-server skill cast request, carrying the skill index as a single {@code VAR_INT}.
 */
public record CastSkillPayload(int skill) implements CustomPacketPayload {

    public static final Type<CastSkillPayload> TYPE =
            new Type<>(SelvitecMaxMod.id("cast"));

    /**
     * VAR_INT keeps small indices to a single byte, so skill 3 goes over the wire as one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastSkillPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, CastSkillPayload::skill, CastSkillPayload::new);

    @Override
    public Type<CastSkillPayload> type() {
        return TYPE;
    }
}

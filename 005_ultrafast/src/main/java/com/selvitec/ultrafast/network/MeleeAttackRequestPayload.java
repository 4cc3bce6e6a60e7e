/*
 * Carries a melee action, its count and a list of target entity ids from client to server, where
 * MeleeNetwork.attackRequest resolves them. The list is written as a VarInt length followed by one
 * VarInt per id. Decoding checks the length against the shared melee target cap before it
 * allocates anything.
 */
package com.selvitec.ultrafast.network;

import com.selvitec.ultrafast.item.melee.MeleeAction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries the entity ids the client picked as targets of a melee action;
 * the server still checks each target before applying the hit.
 */
public record MeleeAttackRequestPayload(MeleeAction action, int actionCount, List<Integer> entityIds)
        implements CustomPacketPayload {

    /**
     * Same constant that MeleeNetwork.attackRequest checks the list size against, so the decoder
     * and the handler share one bound.
     */
    private static final int MAX_TARGETS = UltraFastPayloads.MAX_MELEE_TARGETS;

    public static final Type<MeleeAttackRequestPayload> TYPE = new Type<>(UltraFastPayloads.id("melee_attack_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MeleeAttackRequestPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeEnum(payload.action());
                        buf.writeVarInt(payload.actionCount());
                        buf.writeVarInt(payload.entityIds().size());
                        for (int id : payload.entityIds()) buf.writeVarInt(id);
                    },
                    buf -> {
                        MeleeAction action = buf.readEnum(MeleeAction.class);
                        int count = buf.readVarInt();
                        // A VarInt can decode to a negative number, which is why the lower bound
                        // is checked as well.
                        int size = buf.readVarInt();
                        /* Reject a wire-supplied length outside the target cap. */
                        if (size < 0 || size > MAX_TARGETS) {
                            throw new IllegalArgumentException(
                                    "melee request names " + size + " entities, the cap is " + MAX_TARGETS);
                        }
                        List<Integer> ids = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) ids.add(buf.readVarInt());
                        // The copy is unmodifiable, so handlers cannot alter the received id list;
                        // a zero length yields an empty list.
                        return new MeleeAttackRequestPayload(action, count, List.copyOf(ids));
                    }
            );

    @Override
    public Type<MeleeAttackRequestPayload> type() {
        return TYPE;
    }
}

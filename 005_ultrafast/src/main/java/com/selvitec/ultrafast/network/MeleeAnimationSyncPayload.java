/*
 * Describes one melee swing for receivers. MeleeNetwork.prepare builds it from the swinging
 * player's entity id, the action, that player's incremented per-action count and the held item's
 * registry key. The decoder must read the fields back in exactly the order the encoder writes
 * them.
 */
package com.selvitec.ultrafast.network;

import com.selvitec.ultrafast.item.melee.MeleeAction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * Carries the player, the melee action, the per-player action count and,
 * optionally, the animation id to play. The animation id is preceded by a
 * presence flag on the wire.
 */
public record MeleeAnimationSyncPayload(int playerId, MeleeAction action, int actionCount,
                                        @Nullable Identifier animationId) implements CustomPacketPayload {

    public static final Type<MeleeAnimationSyncPayload> TYPE = new Type<>(UltraFastPayloads.id("melee_animation_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MeleeAnimationSyncPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        // Entity id and count go out as VarInts, so small values take one byte;
                        // for example, a count of 3 is sent as a single byte.
                        buf.writeVarInt(payload.playerId());
                        // The action is sent by ordinal, so reordering MeleeAction's constants
                        // changes what each side reads.
                        buf.writeEnum(payload.action());
                        buf.writeVarInt(payload.actionCount());
                        buf.writeBoolean(payload.animationId() != null);
                        if (payload.animationId() != null) buf.writeIdentifier(payload.animationId());
                    },
                    buf -> {
                        int id = buf.readVarInt();
                        MeleeAction action = buf.readEnum(MeleeAction.class);
                        int count = buf.readVarInt();
                        // A false flag leaves the id null and reads nothing more, which mirrors
                        // the writer skipping the id.
                        Identifier anim = buf.readBoolean() ? buf.readIdentifier() : null;
                        return new MeleeAnimationSyncPayload(id, action, count, anim);
                    }
            );

    @Override
    public Type<MeleeAnimationSyncPayload> type() {
        return TYPE;
    }
}

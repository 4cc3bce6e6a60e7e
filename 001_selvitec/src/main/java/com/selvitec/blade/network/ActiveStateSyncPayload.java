/*
 * Carries one entity's blade activity from server to client as an entity id followed by a
 * BladeActivity; the id is written as a four-byte int, and the activity is written by
 * BladeActivity's own stream codec. BladeNetwork registers it for clientbound play and builds it
 * in sendChanges.
 */
package com.selvitec.blade.network;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.state.BladeActivity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ActiveStateSyncPayload(int entityId, BladeActivity activity) implements CustomPacketPayload {
    public static final Type<ActiveStateSyncPayload> TYPE =
            new Type<>(SelvitecMaxMod.id("active_state"));
            
    public static final StreamCodec<RegistryFriendlyByteBuf, ActiveStateSyncPayload> CODEC =
            CustomPacketPayload.codec(ActiveStateSyncPayload::write, ActiveStateSyncPayload::read);

    /**
     * Fields are read in the same order that write puts them, id first; swapping either side would
     * misparse the activity.
     */
    private static ActiveStateSyncPayload read(RegistryFriendlyByteBuf buf) {
        int id = buf.readInt();

        BladeActivity activity = BladeActivity.STREAM_CODEC.decode(buf);
        
        return new ActiveStateSyncPayload(id, activity);
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(entityId);
        BladeActivity.STREAM_CODEC.encode(buf, activity);
    }

    @Override
    public Type<ActiveStateSyncPayload> type() {
        return TYPE;
    }
}

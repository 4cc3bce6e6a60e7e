/*
 * Sends the client's pressed input commands to the server as one int bitmask;
 * BladeNetwork.receiveMoveCommand turns it back into an EnumSet of InputCommand.
 */
package com.selvitec.blade.network;

import com.selvitec.SelvitecMaxMod;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client relays the player's move commands to server.
 */
public record MoveCommandPayload(int command) implements CustomPacketPayload {
    public static final Type<MoveCommandPayload> TYPE = new Type<>(SelvitecMaxMod.id("move_command"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MoveCommandPayload> CODEC =
            CustomPacketPayload.codec(MoveCommandPayload::write, MoveCommandPayload::read);

    private static MoveCommandPayload read(RegistryFriendlyByteBuf buf) {
        // The int is passed through unchecked; which bits stand for which command is settled by
        // EnumSetConverter on the server side.
        return new MoveCommandPayload(buf.readInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeInt(command);
    }

    @Override
    public Type<MoveCommandPayload> type() {
        return TYPE;
    }
}

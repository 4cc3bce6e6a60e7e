/*
 * Serializes a two-level map, from DataType to identifier to string. It writes a count of kinds,
 * then for each kind its enum ordinal, an entry count, and the identifier and string of each
 * entry. Decoding rebuilds the outer map as an EnumMap and each inner map as a HashMap, with
 * strings capped at MAX_STRING on both sides.
 */
package com.selvitec.ultrafast.network;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Carries the data cache: for each {@link DataType}, a map from id to its
 * string content.
 */
public record PackSyncPayload(Map<DataType, Map<Identifier, String>> cache) implements CustomPacketPayload {

    public static final Type<PackSyncPayload> TYPE = new Type<>(UltraFastPayloads.id("pack_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PackSyncPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeVarInt(payload.cache().size());
                        for (Map.Entry<DataType, Map<Identifier, String>> kind : payload.cache().entrySet()) {
                            // The kind goes out by ordinal, and the outer map's own iteration
                            // order decides the order of kinds on the wire.
                            buf.writeEnum(kind.getKey());
                            buf.writeVarInt(kind.getValue().size());
                            for (Map.Entry<Identifier, String> entry : kind.getValue().entrySet()) {
                                buf.writeIdentifier(entry.getKey());
                                // writeUtf throws if the string exceeds MAX_STRING, so an
                                // oversized entry fails the whole encode rather than being cut
                                // short.
                                buf.writeUtf(entry.getValue(), UltraFastPayloads.MAX_STRING);
                            }
                        }
                    },
                    buf -> {
                        /* Counts read off the wire are clamped: kinds to the
                           number of DataType values, entries to 65536. */
                        int kinds = Math.min(buf.readVarInt(), DataType.values().length);
                        Map<DataType, Map<Identifier, String>> cache = new EnumMap<>(DataType.class);
                        for (int k = 0; k < kinds; k++) {
                            DataType type = buf.readEnum(DataType.class);
                            int count = Math.min(buf.readVarInt(), UltraFastPayloads.MAX_ENTRIES);
                            Map<Identifier, String> map = new HashMap<>();
                            for (int i = 0; i < count; i++) {
                                // A repeated identifier within one kind keeps only the last string
                                // read.
                                map.put(buf.readIdentifier(), buf.readUtf(UltraFastPayloads.MAX_STRING));
                            }
                            // A kind sent twice keeps only its last map, because this put replaces
                            // the earlier one.
                            cache.put(type, map);
                        }
                        return new PackSyncPayload(cache);
                    }
            );

    @Override
    public Type<PackSyncPayload> type() {
        return TYPE;
    }
}

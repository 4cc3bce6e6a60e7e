package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * The synced data of the entity a scrying circle shows, so the client can pose its copy of it.
 * The values are written as entity data is: each with its serializer, ended by 255.
 */
public class DataManagerPacket implements CustomPacketPayload {
    public BlockPos pos;
    public List<SynchedEntityData.DataValue<?>> dataManagerEntries;

    public DataManagerPacket(BlockPos pos, List<SynchedEntityData.DataValue<?>> dataManagerEntries) {
        this.pos = pos;
        this.dataManagerEntries = dataManagerEntries;
    }

    public static void handle(DataManagerPacket message, IPayloadContext context) {
        ClientPacketHandler.updateTE(message);
    }

    @Override
    public Type<DataManagerPacket> type() {
        return ArcanaPackets.DATA_MANAGER_TYPE;
    }

    /** The id that ends the list, as vanilla's entity data packet ends it. */
    private static final int EOF_MARKER = 255;

    public static final StreamCodec<RegistryFriendlyByteBuf, DataManagerPacket> STREAM_CODEC = new StreamCodec<RegistryFriendlyByteBuf, DataManagerPacket>() {
        @Override
        public DataManagerPacket decode(RegistryFriendlyByteBuf buf) {
            BlockPos pos = buf.readBlockPos();
            List<SynchedEntityData.DataValue<?>> entries = new ArrayList<>();
            for (int id = buf.readUnsignedByte(); id != EOF_MARKER; id = buf.readUnsignedByte()) {
                entries.add(SynchedEntityData.DataValue.read(buf, id));
            }
            return new DataManagerPacket(pos, entries);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, DataManagerPacket packet) {
            buf.writeBlockPos(packet.pos);
            for (SynchedEntityData.DataValue<?> entry : packet.dataManagerEntries) {
                entry.write(buf);
            }
            buf.writeByte(EOF_MARKER);
        }
    };
}

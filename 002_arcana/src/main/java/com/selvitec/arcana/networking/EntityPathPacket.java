/*
 * Sends a list of entity ids and a list of pathfinding paths as plain ints, and passes the decoded
 * packet to ClientPacketHandler.pathHandler. The codec fills an empty packet through decode or
 * writes through encode. Both follow one layout: the id count, the ids, the path count, then for
 * each path its node count followed by x, y and z for each node.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

public class EntityPathPacket implements CustomPacketPayload {
    /**
     * Set either by the two-list constructor or by decode; encode needs both lists to be non-null.
     */
    ArrayList<Integer> entities;
    ArrayList<Path> paths;

    public static final StreamCodec<ByteBuf, EntityPathPacket> STREAM_CODEC = new StreamCodec<ByteBuf, EntityPathPacket>() {
        @Override
        public EntityPathPacket decode(ByteBuf buf) {
            EntityPathPacket packet = new EntityPathPacket();
            packet.decode(buf);
            return packet;
        }
        @Override
        public void encode(ByteBuf buf, EntityPathPacket packet) {
            packet.encode(buf);
        }
    };
    public EntityPathPacket() {
    }

    public EntityPathPacket(ArrayList<Integer> entities, ArrayList<Path> paths) {
        this.entities = entities;
        this.paths = paths;
    }

    public void decode(ByteBuf buf) {
        entities = new ArrayList<>();
        paths = new ArrayList<>();

        int n;

        // Example layout: ids [5, 9] and one path of two nodes give the ints 2, 5, 9, 1, 2, then
        // x, y, z twice, which makes 11 ints or 44 bytes.
        n = buf.readInt();
        for (int i = 0; i < n; i++) {
            entities.add(buf.readInt());
        }

        n = buf.readInt();
        for (int i = 0; i < n; i++){
            int points = buf.readInt();
            // A path sent with zero nodes consumes only its count and is not added, so the decoded
            // list can hold fewer paths than the count that was written.
            if (points > 0){
                Node[] p = new Node[points];
                for (int j = 0; j < points; j++){
                    p[j] = new Node(buf.readInt(), buf.readInt(), buf.readInt());
                }
                // Only each node's x, y and z come across, so the rebuilt Path targets the last
                // node's block position and is created with its reached flag false.
                paths.add(new Path(Arrays.asList(p), p[p.length-1].asBlockPos(), false));
            }
        }
    }

    public void encode(ByteBuf buf) {
        buf.writeInt(entities.size());
        for (int i = 0; i < entities.size(); i++){
            buf.writeInt(entities.get(i));
        }

        // Each node takes 12 bytes, so a path of n nodes adds 4 + 12n bytes.
        buf.writeInt(paths.size());
        for (int i = 0; i < paths.size(); i++){
            int points = paths.get(i).getNodeCount();
            buf.writeInt(points);
            for (int j = 0; j < points; j++){
                Node p = paths.get(i).getNode(j);
                buf.writeInt(p.x);
                buf.writeInt(p.y);
                buf.writeInt(p.z);
            }
        }
    }

    public static void handle(EntityPathPacket message, IPayloadContext context) {
        ClientPacketHandler.pathHandler(message);
    }

    @Override
    public CustomPacketPayload.Type<EntityPathPacket> type() {
        return ArcanaPackets.ENTITY_PATH_TYPE;
    }
}

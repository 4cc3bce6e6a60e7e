/*
 * Carries no data; on receipt it removes every MentalDisplacementEntity near the sending player
 * that is owned by that player or by no one. handle passes the context's player to onMessage,
 * which builds a cube centred on the player and discards each matching entity inside it.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DoneMentalPacket implements CustomPacketPayload {
    /**
     * StreamCodec.unit writes no bytes and always decodes to this one shared instance; when
     * encoding it checks that the packet equals that instance, which is why equals below treats
     * every DoneMentalPacket as equal.
     */
    public static final StreamCodec<ByteBuf, DoneMentalPacket> STREAM_CODEC = StreamCodec.unit(new DoneMentalPacket());
    public DoneMentalPacket() {}

    public static void handle(DoneMentalPacket message, IPayloadContext context){
        onMessage(message, context.player());
    }

    public static void onMessage(DoneMentalPacket message, Player player) {
        if (player != null){
            // The search reaches three times the configured range on each axis; with a configured
            // range of 10 the box spans from 30 below to 30 above the player, 60 blocks per side.
            int range = MTConfig.MENTAL_DISPLACEMENT_RANGE*3;
            Vec3 post = player.position().add(new Vec3(range, range, range));
            Vec3 posb = player.position().add(new Vec3(-range, -range, -range));
            // remove nearby displacements that belong to this player or to no one
            for (MentalDisplacementEntity e: player.level().getEntitiesOfClass(MentalDisplacementEntity.class,
                    new AABB(posb.x,posb.y,posb.z,post.x,post.y,post.z))){
                // Owners are matched by UUID, so an owner field holding a different Player object
                // for the same account still counts as this player.
                if (e.player != null && !e.player.getUUID().equals(player.getUUID())){
                    continue;
                }
                e.discard();
            }

        }
    }

    @Override
    public boolean equals(Object obj){
        // Any two instances compare equal, which lets a freshly constructed packet pass the unit
        // codec's check against its shared instance.
        if (obj instanceof DoneMentalPacket){
            return true;
        }
        return false;
    }

    @Override
    public CustomPacketPayload.Type<DoneMentalPacket> type() {
        return ArcanaPackets.DONE_MENTAL_TYPE;
    }
}

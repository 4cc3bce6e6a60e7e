/*
 * Asks the server to make the sending player attack an entity by its id, which reaches beyond
 * normal melee range. STREAM_CODEC sends only the int id. handle looks up the entity in the
 * player's own level and passes the player and entity to doAttack. doAttack calls player.attack
 * only for a living, alive entity other than the player, and only while a ProximityProjectionKeys
 * item is in the main hand.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.item.spells.projection.ProximityProjection.ProximityProjectionKeys;
import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LongDistanceAttackPacket implements CustomPacketPayload{

    public int entityId;

    public LongDistanceAttackPacket(Entity e){
        this.entityId = e.getId();
    }

    public LongDistanceAttackPacket(final int i){
        this.entityId = i;
    }

    public static void handle(LongDistanceAttackPacket message, IPayloadContext context) {
        Player player = context.player();
        Level world = player.level();
        // An id with no entity in this level yields null, which doAttack ignores.
        Entity e = world.getEntity(message.entityId);
        doAttack(player, e);
    }

    public static void doAttack(Player player, Entity entity){
        if(entity != null && player != null){
            ItemStack held = player.getMainHandItem();
            // The attack is refused for self-targets, non-living or dead entities, and an empty
            // main hand or any item that is not a ProximityProjectionKeys.
            if(entity != player && entity instanceof LivingEntity && held != null && !held.isEmpty() && held.getItem() instanceof ProximityProjectionKeys && entity.isAlive()){
                player.attack(entity);
            }
        }
    }

    @Override
    public Type<LongDistanceAttackPacket> type() {
        return ArcanaPackets.LONG_DISTANCE_ATTACK_TYPE;
    }

    /**
     * A single int is encoded, and decoding goes through the int constructor rather than the
     * Entity one.
     */
    public static final StreamCodec<ByteBuf, LongDistanceAttackPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, p -> p.entityId, LongDistanceAttackPacket::new
    );
}

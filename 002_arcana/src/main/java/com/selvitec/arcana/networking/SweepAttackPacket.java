/*
 * Carries one entity id in a packet. handle looks that id up in the sending player's level and
 * passes the result to doAttack. doAttack makes the player attack the entity at full charge only
 * when every check passes, then takes one point of durability from the main-hand item.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.effects.projection.PowerConsolidationSpellEffect;
import com.selvitec.arcana.effects.secret.BindingVowEffect;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.platform.network.IPayloadContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SweepAttackPacket implements CustomPacketPayload {

    public int entityId;

    /**
     * The wire form is just entityId as one int, and it is rebuilt through the int constructor.
     */
    public static final StreamCodec<ByteBuf, SweepAttackPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT,
            p -> p.entityId,
            SweepAttackPacket::new
    );

    public SweepAttackPacket(Entity e) {
        entityId = e.getId();
    }

    public SweepAttackPacket(int i) {
        entityId = i;
    }

    public static void handle(SweepAttackPacket message, IPayloadContext context) {
        Player player = context.player();
        Level world = player.level();
        // getEntity can return null for an id that is not in this level; doAttack's null check
        // then turns the packet into a no-op.
        Entity e = world.getEntity(message.entityId);
        doAttack(player, e);
    }

    public static void doAttack(Player player, Entity entity) {
        LivingEntity living = player;
        if (entity != null && living != null) {
            ItemStack held = living.getMainHandItem();
            // Everything must hold. The target is not the player and is a living entity, its
            // bounding-box centre is within SWEEP_RANGE of the player's eyes, the held item is a
            // Kingsbrand or Mistmother, the target is alive, and no binding vow links the two. The
            // LivingEntity cast is reached only after the instanceof test succeeds. Setting
            // attackStrengthTicker to 1000 before attack makes the swing count as fully charged.
            if (entity != living && entity instanceof LivingEntity && entity.getBoundingBox().getCenter().distanceTo(living.getEyePosition()) <= PowerConsolidationSpellEffect.SWEEP_RANGE && (held != null && !held.isEmpty() && (held.getItem() instanceof Kingsbrand || held.getItem() instanceof Mistmother) && entity.isAlive() && !(BindingVowEffect.hasBindingVow(living, (LivingEntity)entity)))) {
                ((Player)living).attackStrengthTicker = 1000;
                ((Player) living).attack(entity);
                // Durability is charged only after an attack that passed every check, once per
                // packet.
                held.hurtAndBreak(1, living, EquipmentSlot.MAINHAND);
            }


        }
    }

    @Override
    public Type<SweepAttackPacket> type() {
        return ArcanaPackets.SWEEP_ATTACK_TYPE;
    }
}

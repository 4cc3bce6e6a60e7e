/*
 * Lets the client ask the server to fire an item's special ability. The wire form is the ordinal
 * of ABILITY, written as a single int. On arrival, handle acts only when the sender is a
 * ServerPlayer, and it picks the handler by ability: Kingsbrand goes to
 * Kingsbrand.handleAbilityKingsbrand, while Mistmother and Replica go to the methods here. Both of
 * those check the relevant item and the shared CM_COOLDOWN effect. They apply their effect and
 * then start the cooldown; if the cooldown is still running, they show the remaining seconds as an
 * overlay message instead.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.mana.PlayerManaManager;
import com.selvitec.arcana.platform.network.IPayloadContext;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.potion.RagePotion;
import com.selvitec.arcana.util.EffectUtil;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Simple Packet pertaining to item usage.
 */
public class ItemAbilityPacket implements CustomPacketPayload {

    /**
     * Stays null after the no-argument constructor until decode sets it.
     */
    ABILITY ability;

    public ItemAbilityPacket(){

    }

    public ItemAbilityPacket(ABILITY a){
        this.ability = a;
    }

    public void decode(ByteBuf buf) {
        // An index past the last constant falls back to KINGSBRAND. For example, n = 5 against
        // three constants becomes KINGSBRAND.
        int n = buf.readInt();
        if(n < ABILITY.values().length) this.ability = ABILITY.values()[n];
        else this.ability = ABILITY.KINGSBRAND;
    }

    public void encode(ByteBuf buf) {
        // The ability must be set, since ordinal() is called on it directly.
        buf.writeInt(this.ability.ordinal());
    }

    public static void handle(ItemAbilityPacket message, IPayloadContext context) {
        // If the context's player is not a ServerPlayer, the packet is silently dropped.
        if(context.player() instanceof ServerPlayer sender) {
            if (message.ability == ABILITY.KINGSBRAND)
                Kingsbrand.handleAbilityKingsbrand(sender);
            else if (message.ability == ABILITY.MISTMOTHER)
                handleAbilityMistmother(sender);
            else if (message.ability == ABILITY.REPLICA)
                handleAbilityReplica(sender);
        }
    }

    /**
     * Works only while a Mistmother is in the main hand. The rage buff, the rage notice and the
     * advancement trigger all happen before the cooldown buff is applied, so none of them is
     * blocked by the cooldown they start.
     */
    public static void handleAbilityMistmother(ServerPlayer player){
        ItemStack stack = player.getMainHandItem();
        if(stack.getItem() instanceof Mistmother) {
            if(!EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate())) {
                EffectUtil.buff(player, ModEffects.RAGE.getDelegate(), false, MTConfig.MISTMOTHER_RAGE_TIME);
                RagePotion.notifyIfRage(player);
                ModTriggers.MISTMOTHER.get().trigger(player);
                EffectUtil.buff(player, ModEffects.CM_COOLDOWN.getDelegate(), false, MTConfig.MISTMOTHER_KINGSBRAND_POWER_COOLDOWN);
            } else cooldownMessage(player, player.getEffect(ModEffects.CM_COOLDOWN.getDelegate()).getDuration());
        }
    }

    /**
     * Checks the item currently being used, not the main-hand item, and reads the teleport target
     * and dimension from that same stack.
     */
    public static void handleAbilityReplica(ServerPlayer player){
        if(player.getUseItem().getItem() instanceof Replica) {
            if(!EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate())) {
                Vec3 teleport = Replica.getTeleportLocation(player.getUseItem());
                Identifier dim = Replica.getTeleportDimension(player.getUseItem());
                // A stack with no stored dimension is treated as pointing at the overworld.
                if(dim == null) dim = Level.OVERWORLD.identifier();
                if(teleport != null) {
                    boolean allowed = true;
                    // Distance is compared squared. With a maximum of 100, a target more than
                    // 10000 squared units away is refused. A maximum of 0 or less turns the limit
                    // off.
                    if(MTConfig.REPLICA_TELEPORT_MAX_DISTANCE > 0 && teleport.distanceToSqr(player.position()) > (MTConfig.REPLICA_TELEPORT_MAX_DISTANCE * MTConfig.REPLICA_TELEPORT_MAX_DISTANCE))
                        allowed = false;
                    // When cross-dimension teleport is disabled in config, the stored dimension
                    // must equal the player's current one.
                    if (!MTConfig.REPLICA_TELEPORT_CROSS_DIMENSION && !dim.equals(EffectUtil.getDimension(player.level())))
                        allowed = false;
                    // The && means mana is drained only once the range and dimension checks pass.
                    // The teleport then goes ahead only if the drain returns exactly the
                    // configured cost.
                    if(allowed && PlayerManaManager.drainMana(player, MTConfig.REPLICA_TELEPORT_MANA_COST, false, false) == MTConfig.REPLICA_TELEPORT_MANA_COST) {
                        boolean friendlyOnly = Replica.getFriendlyOnly(player.getUseItem());
                        // Two circles are spawned, one at the player's feet and one at the
                        // destination, each raised 0.005 above the given y. The second one is
                        // created with an extra false argument.
                        ReplicaTeleportArcaneCircleEntity repte = new ReplicaTeleportArcaneCircleEntity(player.level(), player, 0.24f, 0.94f, 1.0f, 0.8f, dim, teleport, friendlyOnly);
                        repte.setPos(player.getX(), player.getY() + .005, player.getZ());
                        player.level().addFreshEntity(repte);
                        ReplicaTeleportArcaneCircleEntity repte2 = new ReplicaTeleportArcaneCircleEntity(player.level(), player, 0.24f, 0.94f, 1.0f, 0.8f, dim, teleport, friendlyOnly, false);
                        repte2.setPos(teleport.x, teleport.y + .005, teleport.z);
                        player.level().addFreshEntity(repte2);
                        // The cooldown starts only when the circles are actually spawned. Refusals
                        // for range, dimension or mana leave no cooldown. This uses the same
                        // cooldown length as Mistmother.
                        EffectUtil.buff(player, ModEffects.CM_COOLDOWN.getDelegate(), false, MTConfig.MISTMOTHER_KINGSBRAND_POWER_COOLDOWN);
                    }
                }
            } else cooldownMessage(player, player.getEffect(ModEffects.CM_COOLDOWN.getDelegate()).getDuration());
        }
    }

    /**
     * Converts ticks to whole seconds at 20 ticks per second using integer division, so 59 ticks
     * shows as 1.
     */
    public static void cooldownMessage(Player player, int ticks){
        player.sendOverlayMessage(Component.translatable("selvitec.arcana.help.ability_cooldown").append(" " + (ticks / 20)));
    }

    @Override
    public Type<ItemAbilityPacket> type() {
        return ArcanaPackets.ITEM_ABILITY_TYPE;
    }

    public static final StreamCodec<ByteBuf, ItemAbilityPacket> STREAM_CODEC = new StreamCodec<ByteBuf, ItemAbilityPacket>() {
        @Override
        public ItemAbilityPacket decode(ByteBuf buf) {
            ItemAbilityPacket packet = new ItemAbilityPacket();

            packet.decode(buf);

            return packet;
        }

        @Override
        public void encode(ByteBuf buf, ItemAbilityPacket packet) {
            packet.encode(buf);
        }
    };

    /**
     * The wire value is each constant's ordinal: MISTMOTHER 0, KINGSBRAND 1, REPLICA 2. Reordering
     * or inserting constants changes what existing senders mean.
     */
    public enum ABILITY {
        MISTMOTHER,
        KINGSBRAND,
        REPLICA
    }
}

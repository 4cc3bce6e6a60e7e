package com.selvitec.creature.anim;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.AnimatedSelvitecCreature;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Tells clients which keyframed animation a box-model creature starts, so theirs plays it too.
 */
public final class CreatureAnimations {
    private CreatureAnimations() {}

    /** Animation id -1 stops the creature's animation. */
    public record Sync(int entityId, int animationId) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(SelvitecMaxMod.id("creature_animation"));
        public static final StreamCodec<FriendlyByteBuf, Sync> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Sync::entityId,
                ByteBufCodecs.VAR_INT, Sync::animationId,
                Sync::new
        );

        @Override
        public Type<Sync> type() {
            return TYPE;
        }
    }

    public static void registerCommon() {
        PayloadTypeRegistry.clientboundPlay().register(Sync.TYPE, Sync.CODEC);
    }

    /** Sends the creature's new animation to every player tracking it. */
    public static void send(AnimatedSelvitecCreature creature, CreatureAnimation animation) {
        Sync sync = new Sync(creature.getId(), animation == null ? -1 : animation.getId());
        for (ServerPlayer player : PlayerLookup.tracking(creature)) {
            ServerPlayNetworking.send(player, sync);
        }
    }

    public static void apply(Level level, Sync sync) {
        // Only a client's own copy takes it; a copy shared with the server already has it.
        if (level.getEntity(sync.entityId()) instanceof AnimatedSelvitecCreature creature && creature.level().isClientSide()) {
            creature.receiveAnimation(CreatureAnimation.byId(sync.animationId()));
        }
    }
}

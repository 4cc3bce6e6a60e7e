package com.selvitec.creature.boss;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.SelvitecCreature;

import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * A creature's boss bar: its health, shown to the players that see it, with the creature's type
 * sent along so the client can draw that creature's own bar skin.
 */
public class CreatureBossBar extends ServerBossEvent {

    /** Which creature type a bar belongs to; empty removes the bar's skin. */
    public record Skin(UUID barId, Optional<Identifier> creatureType) implements CustomPacketPayload {
        public static final Type<Skin> TYPE = new Type<>(SelvitecMaxMod.id("creature_boss_bar_skin"));
        public static final StreamCodec<FriendlyByteBuf, Skin> CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, Skin::barId,
                ByteBufCodecs.optional(Identifier.STREAM_CODEC), Skin::creatureType,
                Skin::new
        );

        @Override
        public Type<Skin> type() {
            return TYPE;
        }
    }

    private final SelvitecCreature creature;

    public CreatureBossBar(SelvitecCreature creature) {
        super(creature.getType().getDescription(), creature.bossBarColor(), BossEvent.BossBarOverlay.PROGRESS);
        this.creature = creature;
    }

    public static void registerCommon() {
        PayloadTypeRegistry.clientboundPlay().register(Skin.TYPE, Skin.CODEC);
    }

    /** Follows the creature's health; a creature without a boss bar keeps it hidden. */
    public void update() {
        setVisible(creature.hasBossBar());
        if (!creature.hasBossBar()) {
            return;
        }
        setProgress(Math.max(0F, creature.healthRatio()));
    }

    /** A player added while the creature has a boss bar learns its skin first. */
    @Override
    public void addPlayer(ServerPlayer player) {
        if (!creature.hasBossBar() && !isVisible()) return;
        ServerPlayNetworking.send(player, new Skin(getId(),
                Optional.of(BuiltInRegistries.ENTITY_TYPE.getKey(creature.getType()))));
        super.addPlayer(player);
    }
}

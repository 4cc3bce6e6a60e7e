/*
 * Keeps a creature's abilities in step between the server and the clients that track it. The
 * server-side send methods check the ability's state and change the server entity first. They then
 * broadcast a payload that names the creature by entity id and the ability by its position in
 * getAbilities(), and on a client the matching apply method turns that position back into a type
 * and replays the same change. Only the index travels, so both sides must list a creature's
 * abilities in the same order. registerCommon must run before any payload is sent, and it also
 * sends a full Sync to players who start tracking a creature in the middle of an ability.
 */
package com.selvitec.creature.ability;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.GeoSelvitecCreature;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class CreatureAbilities {
    private CreatureAbilities() {}

    // Packets + Codecs

    public record Use(int entityId, int index) implements CustomPacketPayload {
        public static final Type<Use> TYPE = new Type<>(SelvitecMaxMod.id("creature_ability_use"));
        /**
         * Each field is written as a VarInt in the order listed, and the decoder reads them back
         * in that same order into the record constructor.
         */
        public static final StreamCodec<FriendlyByteBuf, Use> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Use::entityId,
                ByteBufCodecs.VAR_INT, Use::index,
                Use::new
        );

        @Override
        public Type<Use> type() {
            return TYPE;
        }
    }

    public record Interrupt(int entityId, int index) implements CustomPacketPayload {
        public static final Type<Interrupt> TYPE = new Type<>(SelvitecMaxMod.id("creature_ability_interrupt"));
        public static final StreamCodec<FriendlyByteBuf, Interrupt> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Interrupt::entityId,
                ByteBufCodecs.VAR_INT, Interrupt::index,
                Interrupt::new
        );

        @Override
        public Type<Interrupt> type() {
            return TYPE;
        }
    }

    public record JumpToSection(int entityId, int index, int section) implements CustomPacketPayload {
        public static final Type<JumpToSection> TYPE = new Type<>(SelvitecMaxMod.id("creature_ability_section"));
        public static final StreamCodec<FriendlyByteBuf, JumpToSection> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, JumpToSection::entityId,
                ByteBufCodecs.VAR_INT, JumpToSection::index,
                ByteBufCodecs.VAR_INT, JumpToSection::section,
                JumpToSection::new
        );

        @Override
        public Type<JumpToSection> type() {
            return TYPE;
        }
    }

    /**
     * Carries the section and both tick counters, so a client that missed the start of an ability
     * can rebuild its progress instead of replaying it from the beginning.
     */
    public record Sync(int entityId, int index, int section, int ticksInUse, int ticksInSection) implements CustomPacketPayload {
        public static final Type<Sync> TYPE = new Type<>(SelvitecMaxMod.id("creature_ability_sync"));
        public static final StreamCodec<FriendlyByteBuf, Sync> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Sync::entityId,
                ByteBufCodecs.VAR_INT, Sync::index,
                ByteBufCodecs.VAR_INT, Sync::section,
                ByteBufCodecs.VAR_INT, Sync::ticksInUse,
                ByteBufCodecs.VAR_INT, Sync::ticksInSection,
                Sync::new
        );

        @Override
        public Type<Sync> type() {
            return TYPE;
        }
    }

    // Registration

    public static void registerCommon() {
        // All four payloads are registered as clientbound only, so they travel from server to
        // client and never the other way.
        PayloadTypeRegistry.clientboundPlay().register(Use.TYPE, Use.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Interrupt.TYPE, Interrupt.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(JumpToSection.TYPE, JumpToSection.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(Sync.TYPE, Sync.CODEC);
        // Re-send the active ability to a player who starts tracking the creature mid-ability
        EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
            if (entity instanceof GeoSelvitecCreature creature && creature.getActiveAbility() != null) {
                CreatureAbility<?> active = creature.getActiveAbility();
                // If the active ability's type is missing from getAbilities(), indexOf returns -1
                // and no Sync is sent.
                int idx = indexOf(creature, active.getAbilityType());
                if (idx >= 0) {
                    ServerPlayNetworking.send(player, new Sync(entity.getId(), idx,
                            active.getCurrentSectionIndex(), active.getTicksInUse(), active.getTicksInSection()));
                }
            }
        });
    }

    // Send (server side only)

    public static void sendAbilityMessage(GeoSelvitecCreature entity, AbilityType<?, ?> type) {
        // Changes start only on the server, and a call made on the client does nothing.
        if (entity.level().isClientSide()) {
            return;
        }
        CreatureAbility<?> instance = entity.getAbility(type);
        // If the creature has no instance of this type, or the instance refuses use, nothing is
        // activated and no Use is sent, so clients never replay a start the server rejected.
        if (instance != null && instance.canUse()) {
            entity.activateAbility(type); // server writes to entity
            // The server entity is activated before the broadcast, so its state is already current
            // when clients receive the message.
            send(entity, new Use(entity.getId(), indexOf(entity, type)));
        }
    }

    public static void sendInterruptAbilityMessage(GeoSelvitecCreature entity, AbilityType<?, ?> type) {
        if (entity.level().isClientSide()) {
            return;
        }
        CreatureAbility<?> instance = entity.getAbility(type);
        if (instance != null && instance.isUsing()) {
            instance.interrupt();
            send(entity, new Interrupt(entity.getId(), indexOf(entity, type)));
        }
    }

    public static void sendJumpToSectionMessage(GeoSelvitecCreature entity, AbilityType<?, ?> type, int sectionIndex) {
        if (entity.level().isClientSide()) {
            return;
        }
        CreatureAbility<?> instance = entity.getAbility(type);
        if (instance != null && instance.isUsing()) {
            // The same sectionIndex goes to the server instance and into the packet, so both sides
            // jump to the same section.
            instance.jumpToSection(sectionIndex);
            send(entity, new JumpToSection(entity.getId(), indexOf(entity, type), sectionIndex));
        }
    }

    private static void send(GeoSelvitecCreature entity, CustomPacketPayload payload) {
        // Only players tracking the creature get the payload. A player who starts tracking later
        // is caught up by the Sync sent from registerCommon.
        for (ServerPlayer player : PlayerLookup.tracking(entity)) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    // Receive (called from S2C packet handlers)

    public static int indexOf(GeoSelvitecCreature entity, AbilityType<?, ?> type) {
        // Types are compared by identity, so each ability type must be one shared object. The
        // first match wins, and -1 means the type is not in the list.
        AbilityType<?, ?>[] all = entity.getAbilities();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static AbilityType<?, ?> byIndex(GeoSelvitecCreature entity, int index) {
        AbilityType<?, ?>[] all = entity.getAbilities();
        // An out-of-range index becomes null, which every apply method treats as a reason to
        // ignore the message. For example, with three abilities, index 3 or -1 gives null.
        return (index >= 0 && index < all.length) ? all[index] : null;
    }

    public static void apply(Level level, Use use) {
        if (level.getEntity(use.entityId()) instanceof GeoSelvitecCreature c
                && isClientCopy(c) && byIndex(c, use.index()) != null) {
            c.activateAbility(byIndex(c, use.index()));
        }
    }

    public static void apply(Level level, Interrupt interrupt) {
        if (level.getEntity(interrupt.entityId()) instanceof GeoSelvitecCreature c
                && isClientCopy(c) && byIndex(c, interrupt.index()) != null) {
            CreatureAbility<?> instance = c.getAbility(byIndex(c, interrupt.index()));
            // The isUsing check drops an Interrupt that arrives after the client's copy of the
            // ability has already ended.
            if (instance != null && instance.isUsing()) {
                instance.interrupt();
            }
        }
    }

    public static void apply(Level level, JumpToSection jump) {
        if (level.getEntity(jump.entityId()) instanceof GeoSelvitecCreature c
                && isClientCopy(c) && byIndex(c, jump.index()) != null) {
            CreatureAbility<?> instance = c.getAbility(byIndex(c, jump.index()));
            // As with Interrupt, a jump is only replayed while the ability is still running on
            // this client.
            if (instance != null && instance.isUsing()) {
                instance.jumpToSection(jump.section());
            }
        }
    }

    public static void apply(Level level, Sync sync) {
        if (level.getEntity(sync.entityId()) instanceof GeoSelvitecCreature c
                && isClientCopy(c) && byIndex(c, sync.index()) != null) {
            AbilityType<?, ?> type = byIndex(c, sync.index());
            c.activateAbility(type); // make it the active ability, ensuring restore applies to it
            CreatureAbility<?> instance = c.getAbility(type);
            // restore receives the server's section and counters; for example, Sync(id, 2, 1, 40,
            // 5) hands section 1, 40 ticks in use and 5 ticks in section to ability 2.
            if (instance != null && instance.isUsing()) {
                instance.restore(sync.section(), sync.ticksInUse(), sync.ticksInSection());
            }
        }
    }

    /**
     * Only a client's own copy of the creature replays a message. Where client and server share
     * one entity object (a single process without a separate client world), the server already
     * applied it, and replaying would start the ability a second time.
     */
    private static boolean isClientCopy(GeoSelvitecCreature creature) {
        return creature.level().isClientSide();
    }
}

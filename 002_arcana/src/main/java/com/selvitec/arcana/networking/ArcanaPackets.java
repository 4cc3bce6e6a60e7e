/*
 * Declares one Type constant per custom payload and, in register(), binds each one to its codec
 * and handler in a single direction. The constants are static finals created when the class
 * initialises, so they exist before register() or any payload's type() reads them. register()
 * takes one registrar tagged with version "1" and routes every binding through registerToClient or
 * registerToServer. Both helpers wrap the given handler in a MainThreadPayloadHandler before
 * passing it on, so every handler registered here reaches the registrar wrapped.
 */
package com.selvitec.arcana.networking;

import com.selvitec.arcana.platform.network.IPayloadHandler;
import com.selvitec.arcana.platform.network.MainThreadPayloadHandler;
import com.selvitec.arcana.platform.network.PayloadRegistrar;
import com.selvitec.arcana.platform.network.RegisterPayloadHandlersEvent;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload.Type;
import net.minecraft.resources.Identifier;

/**
 * Central table of every custom payload. Each Type names a channel in the "selvitec" namespace, and
 * register() binds it to a codec, a handler and a direction. A payload's Type, its codec and its
 * handler meet only here, so adding a payload means a constant above plus one register line below.
 */
public class ArcanaPackets {

    /**
     * Every path follows one pattern: the constant's name without _TYPE, in lower case, plus
     * "_packet". For example, AUTHORITY_ATTACK_TYPE becomes "authority_attack_packet". Namespace
     * and path together are the channel name both ends must share, so renaming a path changes what
     * goes over the wire. An invalid character, such as an upper-case letter, makes Identifier
     * throw while this class initialises.
     */
    public static final Type<AuthorityAttackPacket> AUTHORITY_ATTACK_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "authority_attack_packet"));
    public static final Type<AuthorityJumpPacket> AUTHORITY_JUMP_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "authority_jump_packet"));
    /**
     * The type parameter ties each Type to one payload class, and the register helpers infer T
     * from it. Pairing AUTHORITY_TYPE with another packet's codec or handler therefore fails to
     * compile instead of failing at runtime.
     */
    public static final Type<AuthorityPacket> AUTHORITY_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "authority_packet"));
    public static final Type<AuthoritySmokeRingPacket> AUTHORITY_SMOKE_RING_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "authority_smoke_ring_packet"));
    public static final Type<AuthorityStickPacket> AUTHORITY_STICK_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "authority_stick_packet"));
    public static final Type<GreatBlastPacket> GREAT_BLAST_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "great_blast_packet"));
    public static final Type<BeamPacket> BEAM_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "beam_packet"));
    public static final Type<BlackFirePacket> BLACK_FIRE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "black_fire_packet"));
    public static final Type<ButterflyHitPacket> BUTTERFLY_HIT_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "butterfly_hit_packet"));
    /**
     * CHUNK_ARCANA_TYPE is bound client-bound and CHUNK_ARCANA_REQUEST_TYPE server-bound, so these
     * two neighbouring types travel in opposite directions.
     */
    public static final Type<ChunkArcanaPacket> CHUNK_ARCANA_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "chunk_arcana_packet"));
    public static final Type<ChunkArcanaRequestPacket> CHUNK_ARCANA_REQUEST_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "chunk_arcana_request_packet"));
    public static final Type<DataManagerPacket> DATA_MANAGER_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "data_manager_packet"));
    public static final Type<DoneMentalPacket> DONE_MENTAL_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "done_mental_packet"));
    /**
     * Both DONE_ types are bound server-bound, while POSSESS_ENTITY_TYPE below is bound
     * client-bound.
     */
    public static final Type<DonePossessingPacket> DONE_POSSESSING_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "done_possessing_packet"));
    public static final Type<EntityPathPacket> ENTITY_PATH_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "entity_path_packet"));
    public static final Type<FaeNoisePacket> FAE_NOISE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "fae_noise_packet"));
    public static final Type<FogPacket> FOG_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "fog_packet"));
    public static final Type<FogProjectorUpdatePacket> FOG_PROJECTOR_UPDATE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "fog_projector_update_packet"));
    public static final Type<GardenPacket> GARDEN_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "garden_packet"));
    public static final Type<InsightPacket> INSIGHT_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "insight_packet"));
    public static final Type<ItemAbilityPacket> ITEM_ABILITY_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "item_ability_packet"));
    public static final Type<KeyPressPacket> KEY_PRESS_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "key_press_packet"));
    public static final Type<LongDistanceAttackPacket> LONG_DISTANCE_ATTACK_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "long_distance_attack_packet"));
    public static final Type<MagicCircleBoomParticlePacket> MAGIC_CIRCLE_BOOM_PARTICLE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "magic_circle_boom_particle_packet"));
    /**
     * This constant is declared among the M entries but registered with the server-bound group.
     * Declaration order has no effect; only the calls in register() decide whether a type is bound
     * and in which direction.
     */
    public static final Type<ArcaneCircleProjectorUpdatePacket> ARCANE_CIRCLE_PROJECTOR_UPDATE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "arcane_circle_projector_update_packet"));
    public static final Type<MentalDisplacementUpdatePacket> MENTAL_DISPLACEMENT_UPDATE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "mental_displacement_update_packet"));
    public static final Type<ScrollCaseSwitchPacket> SCROLL_CASE_SWITCH_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "scroll_case_switch_packet"));
    public static final Type<PlayerArcanaPacket> PLAYER_ARCANA_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "player_arcana_packet"));
    public static final Type<PossessEntityPacket> POSSESS_ENTITY_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "possess_entity_packet"));
    public static final Type<ProjectorRightClickPacket> PROJECTOR_RIGHT_CLICK_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "projector_right_click_packet"));
    public static final Type<RagePacket> RAGE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "rage_packet"));
    /**
     * ActingPacket.type() returns this constant, and register() passes the same object alongside
     * ActingPacket's codec and handler, so the pairing holds by reference.
     */
    public static final Type<ActingPacket> ACTING_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "acting_packet"));
    public static final Type<SparkExplosionPacket> SPARK_EXPLOSION_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "spark_explosion_packet"));
    public static final Type<ReplicaKnockbackParticlePacket> REPLICA_KNOCKBACK_PARTICLE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "replica_knockback_particle_packet"));
    public static final Type<ReplicaSwitchPacket> REPLICA_SWITCH_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "replica_switch_packet"));
    public static final Type<RevertedPacket> REVERTED_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "reverted_packet"));
    /**
     * The two fogveil types split directions: FOGVEIL_INVISIBLE_TYPE is client-bound and
     * FOGVEIL_USE_ENTITY_TYPE is server-bound.
     */
    public static final Type<FogveilInvisiblePacket> FOGVEIL_INVISIBLE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "fogveil_invisible_packet"));
    public static final Type<FogveilUseEntityPacket> FOGVEIL_USE_ENTITY_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "fogveil_use_entity_packet"));
    /**
     * SAVE_PAGE_TYPE and TURNED_PAGE_TYPE are both server-bound, as are the two MATCHLOCK_ types
     * further down.
     */
    public static final Type<SavePagePacket> SAVE_PAGE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "save_page_packet"));
    public static final Type<TurnedPagePacket> TURNED_PAGE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "turned_page_packet"));
    public static final Type<ScryingEntityPacket> SCRYING_ENTITY_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "scrying_entity_packet"));
    public static final Type<SelectiveDisplacementPacket> SELECTIVE_DISPLACEMENT_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "selective_displacement_packet"));
    /**
     * The settings types split directions: SETTINGS_ARCANA_TYPE is client-bound and
     * SETTINGS_UPDATE_TYPE is server-bound.
     */
    public static final Type<SettingsArcanaPacket> SETTINGS_ARCANA_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "settings_arcana_packet"));
    public static final Type<SettingsUpdatePacket> SETTINGS_UPDATE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "settings_update_packet"));
    public static final Type<SweepAttackPacket> SWEEP_ATTACK_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "sweep_attack_packet"));
    public static final Type<MatchlockBeamCreatePacket> MATCHLOCK_BEAM_CREATE_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "matchlock_beam_create_packet"));
    public static final Type<MatchlockSetTargetPacket> MATCHLOCK_SET_TARGET_TYPE = new Type<>(Identifier.fromNamespaceAndPath("selvitec", "matchlock_set_target_packet"));

    /**
     * Binds all 47 Types declared above, each exactly once: 23 client-bound, then 24 server-bound.
     * A constant left out of this method has no codec or handler bound by this class, even though
     * its payload's type() can still return it.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every binding below goes through this one registrar, so all 47 share the version string
        // "1".
        PayloadRegistrar registrar = event.registrar("1");

        // Client-bound block: each line goes through registerToClient, which calls playToClient,
        // so these payloads travel from server to client and their handle runs on the receiving
        // client.
        registerToClient(registrar, AUTHORITY_TYPE, AuthorityPacket.STREAM_CODEC, AuthorityPacket::handle);
        registerToClient(registrar, AUTHORITY_SMOKE_RING_TYPE, AuthoritySmokeRingPacket.STREAM_CODEC, AuthoritySmokeRingPacket::handle);
        registerToClient(registrar, GREAT_BLAST_TYPE, GreatBlastPacket.STREAM_CODEC, GreatBlastPacket::handle);
        registerToClient(registrar, BEAM_TYPE, BeamPacket.STREAM_CODEC, BeamPacket::handle);
        registerToClient(registrar, BLACK_FIRE_TYPE, BlackFirePacket.STREAM_CODEC, BlackFirePacket::handle);
        registerToClient(registrar, CHUNK_ARCANA_TYPE, ChunkArcanaPacket.STREAM_CODEC, ChunkArcanaPacket::handle);
        registerToClient(registrar, DATA_MANAGER_TYPE, DataManagerPacket.STREAM_CODEC, DataManagerPacket::handle);
        registerToClient(registrar, ENTITY_PATH_TYPE, EntityPathPacket.STREAM_CODEC, EntityPathPacket::handle);
        registerToClient(registrar, FAE_NOISE_TYPE, FaeNoisePacket.STREAM_CODEC, FaeNoisePacket::handle);
        registerToClient(registrar, FOG_TYPE, FogPacket.STREAM_CODEC, FogPacket::handle);
        registerToClient(registrar, GARDEN_TYPE, GardenPacket.STREAM_CODEC, GardenPacket::handle);
        registerToClient(registrar, INSIGHT_TYPE, InsightPacket.STREAM_CODEC, InsightPacket::handle);
        registerToClient(registrar, MAGIC_CIRCLE_BOOM_PARTICLE_TYPE, MagicCircleBoomParticlePacket.STREAM_CODEC, MagicCircleBoomParticlePacket::handle);
        registerToClient(registrar, PLAYER_ARCANA_TYPE, PlayerArcanaPacket.STREAM_CODEC, PlayerArcanaPacket::handle);
        registerToClient(registrar, POSSESS_ENTITY_TYPE, PossessEntityPacket.STREAM_CODEC, PossessEntityPacket::handle);
        registerToClient(registrar, RAGE_TYPE, RagePacket.STREAM_CODEC, RagePacket::handle);
        registerToClient(registrar, REPLICA_KNOCKBACK_PARTICLE_TYPE, ReplicaKnockbackParticlePacket.STREAM_CODEC, ReplicaKnockbackParticlePacket::handle);
        registerToClient(registrar, REVERTED_TYPE, RevertedPacket.STREAM_CODEC, RevertedPacket::handle);
        registerToClient(registrar, FOGVEIL_INVISIBLE_TYPE, FogveilInvisiblePacket.STREAM_CODEC, FogveilInvisiblePacket::handle);
        registerToClient(registrar, SCRYING_ENTITY_TYPE, ScryingEntityPacket.STREAM_CODEC, ScryingEntityPacket::handle);
        registerToClient(registrar, SETTINGS_ARCANA_TYPE, SettingsArcanaPacket.STREAM_CODEC, SettingsArcanaPacket::handle);
        registerToClient(registrar, SPARK_EXPLOSION_TYPE, SparkExplosionPacket.STREAM_CODEC, SparkExplosionPacket::handle);
        // ActingPacket.STREAM_CODEC is typed on ByteBuf rather than RegistryFriendlyByteBuf. The
        // parameter StreamCodec<? super RegistryFriendlyByteBuf, T> accepts it because ByteBuf is
        // a supertype of RegistryFriendlyByteBuf; a codec typed on a narrower buffer would not
        // compile here.
        registerToClient(registrar, ACTING_TYPE, ActingPacket.STREAM_CODEC, ActingPacket::handle);
        // Server-bound block: each line goes through registerToServer and playToServer, so these
        // payloads travel from client to server. Moving a line into the block above reverses the
        // direction in which that type is bound.
        registerToServer(registrar, AUTHORITY_ATTACK_TYPE, AuthorityAttackPacket.STREAM_CODEC, AuthorityAttackPacket::handle);
        registerToServer(registrar, AUTHORITY_JUMP_TYPE, AuthorityJumpPacket.STREAM_CODEC, AuthorityJumpPacket::handle);
        registerToServer(registrar, AUTHORITY_STICK_TYPE, AuthorityStickPacket.STREAM_CODEC, AuthorityStickPacket::handle);
        registerToServer(registrar, BUTTERFLY_HIT_TYPE, ButterflyHitPacket.STREAM_CODEC, ButterflyHitPacket::handle);
        registerToServer(registrar, CHUNK_ARCANA_REQUEST_TYPE, ChunkArcanaRequestPacket.STREAM_CODEC, ChunkArcanaRequestPacket::handle);
        registerToServer(registrar, DONE_MENTAL_TYPE, DoneMentalPacket.STREAM_CODEC, DoneMentalPacket::handle);
        registerToServer(registrar, DONE_POSSESSING_TYPE, DonePossessingPacket.STREAM_CODEC, DonePossessingPacket::handle);
        registerToServer(registrar, FOG_PROJECTOR_UPDATE_TYPE, FogProjectorUpdatePacket.STREAM_CODEC, FogProjectorUpdatePacket::handle);
        registerToServer(registrar, ITEM_ABILITY_TYPE, ItemAbilityPacket.STREAM_CODEC, ItemAbilityPacket::handle);
        registerToServer(registrar, KEY_PRESS_TYPE, KeyPressPacket.STREAM_CODEC, KeyPressPacket::handle);
        registerToServer(registrar, LONG_DISTANCE_ATTACK_TYPE, LongDistanceAttackPacket.STREAM_CODEC, LongDistanceAttackPacket::handle);
        registerToServer(registrar, ARCANE_CIRCLE_PROJECTOR_UPDATE_TYPE, ArcaneCircleProjectorUpdatePacket.STREAM_CODEC, ArcaneCircleProjectorUpdatePacket::handle);
        registerToServer(registrar, MENTAL_DISPLACEMENT_UPDATE_TYPE, MentalDisplacementUpdatePacket.STREAM_CODEC, MentalDisplacementUpdatePacket::handle);
        registerToServer(registrar, SCROLL_CASE_SWITCH_TYPE, ScrollCaseSwitchPacket.STREAM_CODEC, ScrollCaseSwitchPacket::handle);
        registerToServer(registrar, PROJECTOR_RIGHT_CLICK_TYPE, ProjectorRightClickPacket.STREAM_CODEC, ProjectorRightClickPacket::handle);
        registerToServer(registrar, REPLICA_SWITCH_TYPE, ReplicaSwitchPacket.STREAM_CODEC, ReplicaSwitchPacket::handle);
        registerToServer(registrar, FOGVEIL_USE_ENTITY_TYPE, FogveilUseEntityPacket.STREAM_CODEC, FogveilUseEntityPacket::handle);
        registerToServer(registrar, SAVE_PAGE_TYPE, SavePagePacket.STREAM_CODEC, SavePagePacket::handle);
        registerToServer(registrar, TURNED_PAGE_TYPE, TurnedPagePacket.STREAM_CODEC, TurnedPagePacket::handle);
        registerToServer(registrar, SELECTIVE_DISPLACEMENT_TYPE, SelectiveDisplacementPacket.STREAM_CODEC, SelectiveDisplacementPacket::handle);
        registerToServer(registrar, SETTINGS_UPDATE_TYPE, SettingsUpdatePacket.STREAM_CODEC, SettingsUpdatePacket::handle);
        registerToServer(registrar, SWEEP_ATTACK_TYPE, SweepAttackPacket.STREAM_CODEC, SweepAttackPacket::handle);
        registerToServer(registrar, MATCHLOCK_BEAM_CREATE_TYPE, MatchlockBeamCreatePacket.STREAM_CODEC, MatchlockBeamCreatePacket::handle);
        registerToServer(registrar, MATCHLOCK_SET_TARGET_TYPE, MatchlockSetTargetPacket.STREAM_CODEC, MatchlockSetTargetPacket::handle);

    }

    /**
     * T is inferred from type, so codec must produce exactly T, though it may read from any buffer
     * type that RegistryFriendlyByteBuf extends, and serverHandler must accept T.
     */
    public static <T extends CustomPacketPayload> void registerToServer(PayloadRegistrar registrar, Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf,T> codec, IPayloadHandler<T> serverHandler) {
        // Each server-bound handler gets its own new MainThreadPayloadHandler. Changing the
        // wrapper here changes it for all 24 server-bound types at once.
        registrar.playToServer(type, codec, new MainThreadPayloadHandler<>(serverHandler));
    }
    /**
     * Mirrors registerToServer for server-to-client payloads; the only difference is the call to
     * playToClient instead of playToServer.
     */
    public static <T extends CustomPacketPayload> void registerToClient(PayloadRegistrar registrar, Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf,T> codec, IPayloadHandler<T> clientHandler) {
        // Uses the same wrapping as the server side, applied to each of the 23 client-bound
        // handlers, so any change to the wrapper should be made in both helpers.
        registrar.playToClient(type,codec,new MainThreadPayloadHandler<>(clientHandler));
    }
}

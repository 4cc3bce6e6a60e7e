/*
 * Declares a deferred holder for each entity type of the mod. Each holder's supplier feeds the
 * entity's constructor reference and a spawn category to EntityType.Builder. It then sets an
 * optional hitbox size, a client tracking range in chunks and an update interval in ticks. All
 * holders hang off the single ENTITIES register, so nothing here exists in the game registry until
 * that register is hooked into the platform's registration. The private entityKey helper turns a
 * path into the resource key that build requires. Every type except FAE uses MobCategory.MISC.
 */
package com.selvitec.arcana.entity;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.entity.arcane_circle.AuthorityArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.BeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GateChainEntity;
import com.selvitec.arcana.entity.arcane_circle.GateWeaponProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GunEntity;
import com.selvitec.arcana.entity.arcane_circle.HexBoltEntity;
import com.selvitec.arcana.entity.arcane_circle.IsleSpireEntity;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourBeamEntity;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourEntity;
import com.selvitec.arcana.entity.arcane_circle.LightningEntity;
import com.selvitec.arcana.entity.arcane_circle.MistmotherBallEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffAOEArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.SevenfoldBloomArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.SmiteEntity;
import com.selvitec.arcana.entity.arcane_circle.SpatialDisorientationArcaneCircleEntity;
import com.selvitec.arcana.entity.butterfly.ButterflyEntity;
import com.selvitec.arcana.entity.fae.FaeEntity;
import com.selvitec.arcana.entity.venom.VenomEntity;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Every entity type in the "selvitec" namespace. Each type is built inside its supplier, so
 * EntityType.build runs when the register fires, not when this class loads. A holder's get() only
 * returns a value after that.
 */
public class ModEntities
{
    /**
     * The one register that all holders below are created from, bound to the vanilla entity-type
     * registry. Each register call returns a holder whose value is filled in once the platform
     * fires this register.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "selvitec");
    /**
     * Hex bolt: 1x1 hitbox, tracked by clients up to 64 chunks away, and updateInterval(1) so
     * position updates go out every tick. Unlike the other holders, its resource key comes from
     * the literal path "hex_bolt_entity" and not from the string it registers under, so changing
     * ArcanaRegistry.ENTITY_HEX_BOLT leaves this key unchanged.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HexBoltEntity>> HEX_BOLT =
            ENTITIES.register( ArcanaRegistry.ENTITY_HEX_BOLT, () ->
                    EntityType.Builder.
                            <HexBoltEntity>of(HexBoltEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64).updateInterval(1)
                            .build(entityKey("hex_bolt_entity")));

    /**
     * updateInterval(20) sends position updates once every 20 ticks, which is once per second at
     * the normal 20 ticks per second. Clients therefore see this projectile move in coarser steps
     * than the every-tick types such as HEX_BOLT. Like the rest except HEX_BOLT, it passes the
     * same string to register and to entityKey.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<WeaponProjectileEntity>> WEAPON_PROJECTILE =
            ENTITIES.register( ArcanaRegistry.ENTITY_WEAPON_PROJECTILE, () ->
                    EntityType.Builder.
                            <WeaponProjectileEntity>of(WeaponProjectileEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64).updateInterval(20)
                            .build(entityKey(ArcanaRegistry.ENTITY_WEAPON_PROJECTILE)));

    /**
     * Same 1x1 hitbox and 20-tick interval as WEAPON_PROJECTILE, but with a longer client tracking
     * range of 90 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GateWeaponProjectileEntity>> GATE_WEAPON_PROJECTILE =
            ENTITIES.register( ArcanaRegistry.ENTITY_GATE_WEAPON_PROJECTILE, () ->
                    EntityType.Builder.
                            <GateWeaponProjectileEntity>of(GateWeaponProjectileEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(90).updateInterval(20)
                            .build(entityKey(ArcanaRegistry.ENTITY_GATE_WEAPON_PROJECTILE)));

    /**
     * 1x1 hitbox, a tracking range of 80 chunks, and position updates every 3 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MentalDisplacementEntity>> MENTAL_DISPLACEMENT =
            ENTITIES.register( ArcanaRegistry.ENTITY_MENTAL_DISPLACEMENT, () ->
                    EntityType.Builder.
                            <MentalDisplacementEntity>of(MentalDisplacementEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(80).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_MENTAL_DISPLACEMENT)));
    // mystic staff stuff
    public static final DeferredHolder<EntityType<?>, EntityType<MysticStaffArcaneCircleEntity>> EXPLOSION_ARCANE_CIRCLE =
            ENTITIES.register( ArcanaRegistry.ENTITY_EXPLOSION_ARCANE_CIRCLE, () ->
                    EntityType.Builder.
                            <MysticStaffArcaneCircleEntity>of(MysticStaffArcaneCircleEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_EXPLOSION_ARCANE_CIRCLE)));
    /**
     * There is no sized call here, so this type keeps the builder's default hitbox. The same holds
     * for every holder below that skips sized.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MysticStaffAOEArcaneCircleEntity>> AOE_EXPLOSION_ARCANE_CIRCLE =
            ENTITIES.register( ArcanaRegistry.ENTITY_AOE_EXPLOSION_ARCANE_CIRCLE, () ->
                    EntityType.Builder.
                            <MysticStaffAOEArcaneCircleEntity>of(MysticStaffAOEArcaneCircleEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_AOE_EXPLOSION_ARCANE_CIRCLE)));
    /**
     * Holder field is named GUN_ENTITY but registers under ENTITY_GUN; default hitbox, range 200
     * chunks, updates every 3 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GunEntity>> GUN_ENTITY =
            ENTITIES.register( ArcanaRegistry.ENTITY_GUN, () ->
                    EntityType.Builder.
                            <GunEntity>of(GunEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_GUN)));
    /**
     * 1x1 hitbox with the short 64-chunk range and every-tick updates, the same settings as
     * HEX_BOLT.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ReplicaTeleportArcaneCircleEntity>> REPLICA_TELEPORT =
            ENTITIES.register( ArcanaRegistry.ENTITY_REPLICA_TELEPORT, () ->
                    EntityType.Builder.
                            <ReplicaTeleportArcaneCircleEntity>of(ReplicaTeleportArcaneCircleEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_REPLICA_TELEPORT)));
    /**
     * Beam circle for the mystic staff; it shares the 200-chunk range and 3-tick interval of the
     * other staff circles above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MysticStaffBeamArcaneCircleEntity>> BEAM_ARCANE_CIRCLE =
            ENTITIES.register( ArcanaRegistry.ENTITY_BEAM_ARCANE_CIRCLE, () ->
                    EntityType.Builder.
                            <MysticStaffBeamArcaneCircleEntity>of(MysticStaffBeamArcaneCircleEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_BEAM_ARCANE_CIRCLE)));
    /**
     * Half-block cube hitbox (0.5 by 0.5); it stays in MISC even though it is a familiar.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FamiliarEntity>> FAMILIAR =
            ENTITIES.register( ArcanaRegistry.ENTITY_FAMILIAR, () ->
                    EntityType.Builder.
                            <FamiliarEntity>of(FamiliarEntity::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_FAMILIAR)));
    /**
     * Flat hitbox 0.4 wide and 0.3 tall, tracked up to 64 chunks with 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VenomEntity>> VENOM =
            ENTITIES.register( ArcanaRegistry.ENTITY_VENOM, () ->
                    EntityType.Builder.
                            <VenomEntity>of(VenomEntity::new, MobCategory.MISC)
                            .sized(0.4F, 0.3F)
                            .clientTrackingRange(64).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_VENOM)));
    /**
     * Built from SmiteEntity::new with the default hitbox, and updated every tick for smooth
     * client motion.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmiteEntity>> SMITE =
            ENTITIES.register( ArcanaRegistry.ENTITY_SMITE, () ->
                    EntityType.Builder.
                            <SmiteEntity>of(SmiteEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_SMITE)));

    /**
     * Every-tick updates at 200 chunks; compare LIGHTNING_BOLT below, which uses a 3-tick
     * interval.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LightningEntity>> LIGHTNING =
            ENTITIES.register( ArcanaRegistry.ENTITY_LIGHTNING, () ->
                    EntityType.Builder.
                            <LightningEntity>of(LightningEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_LIGHTNING)));
    /**
     * ArcanaLightningBoltEntity lives in this package, so it needs no import; default hitbox,
     * 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcanaLightningBoltEntity>> LIGHTNING_BOLT =
            ENTITIES.register( ArcanaRegistry.ENTITY_LIGHTNING_BOLT, () ->
                    EntityType.Builder.
                            <ArcanaLightningBoltEntity>of(ArcanaLightningBoltEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_LIGHTNING_BOLT)));
    /**
     * Default hitbox, 200-chunk range, 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MistmotherBallEntity>> MISTMOTHER_BALL =
            ENTITIES.register( ArcanaRegistry.ENTITY_MISTMOTHER_BALL, () ->
                    EntityType.Builder.
                            <MistmotherBallEntity>of(MistmotherBallEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_MISTMOTHER_BALL)));
    /**
     * Default hitbox, 200-chunk range, 3-tick updates, matching the other arcane circles.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SevenfoldBloomArcaneCircleEntity>> SEVENFOLD_BLOOM =
            ENTITIES.register( ArcanaRegistry.ENTITY_SEVENFOLD_BLOOM, () ->
                    EntityType.Builder.
                            <SevenfoldBloomArcaneCircleEntity>of(SevenfoldBloomArcaneCircleEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_SEVENFOLD_BLOOM)));
    /**
     * Default hitbox, 200-chunk range, 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GateChainEntity>> GATE_CHAIN =
            ENTITIES.register( ArcanaRegistry.ENTITY_GATE_CHAIN, () ->
                    EntityType.Builder.
                            <GateChainEntity>of(GateChainEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_GATE_CHAIN)));
    /**
     * Butterfly from the butterfly package, updated every tick; it keeps the default hitbox
     * because it has no sized call.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ButterflyEntity>> BUTTERFLY =
            ENTITIES.register( ArcanaRegistry.ENTITY_BUTTERFLY, () ->
                    EntityType.Builder.
                            <ButterflyEntity>of(ButterflyEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_BUTTERFLY)));
    /**
     * Default hitbox, 200-chunk range, 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpatialDisorientationArcaneCircleEntity>> SPATIAL_DISORIENTATION =
            ENTITIES.register( ArcanaRegistry.ENTITY_SPATIAL_DISORIENTATION, () ->
                    EntityType.Builder.
                            <SpatialDisorientationArcaneCircleEntity>of(SpatialDisorientationArcaneCircleEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_SPATIAL_DISORIENTATION)));
    /**
     * Default hitbox, 200-chunk range, 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AuthorityArcaneCircleEntity>> AUTHORITY =
            ENTITIES.register( ArcanaRegistry.ENTITY_AUTHORITY, () ->
                    EntityType.Builder.
                            <AuthorityArcaneCircleEntity>of(AuthorityArcaneCircleEntity::new, MobCategory.MISC)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_AUTHORITY)));
    /**
     * This is the one type in MobCategory.CREATURE, which places it in vanilla's creature spawn
     * category rather than MISC. Its hitbox is a 0.5 cube.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FaeEntity>> FAE =
            ENTITIES.register( ArcanaRegistry.ENTITY_FAE, () ->
                    EntityType.Builder.
                            <FaeEntity>of(FaeEntity::new, MobCategory.CREATURE)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_FAE)));

    /**
     * 1x1 hitbox, 64-chunk range and every-tick updates, so a fast beam stays accurate on clients
     * close by.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeamProjectileEntity>> BEAM_PROJECTILE =
            ENTITIES.register( ArcanaRegistry.ENTITY_BEAM_PROJECTILE, () ->
                    EntityType.Builder.
                            <BeamProjectileEntity>of(BeamProjectileEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(64).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_BEAM_PROJECTILE)));

    /**
     * 1x1 hitbox, tracked from 200 chunks and updated every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LightDownpourEntity>> LIGHT_DOWNPOUR =
            ENTITIES.register( ArcanaRegistry.ENTITY_LIGHT_DOWNPOUR, () ->
                    EntityType.Builder.
                            <LightDownpourEntity>of(LightDownpourEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(200).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_LIGHT_DOWNPOUR)));

    /**
     * Same settings as LIGHT_DOWNPOUR: a 1x1 hitbox, 200 chunks and every-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LightDownpourBeamEntity>> LIGHT_DOWNPOUR_BEAM =
            ENTITIES.register( ArcanaRegistry.ENTITY_LIGHT_DOWNPOUR_BEAM, () ->
                    EntityType.Builder.
                            <LightDownpourBeamEntity>of(LightDownpourBeamEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(200).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_LIGHT_DOWNPOUR_BEAM)));

    /**
     * 1x1 hitbox, 200-chunk range, 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlaywrightEntity>> PLAYWRIGHT =
            ENTITIES.register( ArcanaRegistry.ENTITY_PLAYWRIGHT, () ->
                    EntityType.Builder.
                            <PlaywrightEntity>of(PlaywrightEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_PLAYWRIGHT)));
    /**
     * The tallest hitbox here, 1.0 wide and 2.5 high, at 200 chunks and 3-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<IsleSpireEntity>> ISLE_SPIRE =
            ENTITIES.register( ArcanaRegistry.ENTITY_ISLE_SPIRE, () ->
                    EntityType.Builder.
                            <IsleSpireEntity>of(IsleSpireEntity::new, MobCategory.MISC)
                            .sized(1.0F, 2.5F)
                            .clientTrackingRange(200).updateInterval(3)
                            .build(entityKey(ArcanaRegistry.ENTITY_ISLE_SPIRE)));
    /**
     * 1x1 hitbox, 200-chunk range, every-tick updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GunBeamProjectileEntity>> GUN_BEAM_PROJECTILE =
            ENTITIES.register( ArcanaRegistry.ENTITY_GUN_BEAM_PROJECTILE, () ->
                    EntityType.Builder.
                            <GunBeamProjectileEntity>of(GunBeamProjectileEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(200).updateInterval(1)
                            .build(entityKey(ArcanaRegistry.ENTITY_GUN_BEAM_PROJECTILE)));


    /**
     * Wraps a path in a key for the entity-type registry under the "selvitec" namespace. For
     * example, "hex_bolt_entity" becomes selvitec:hex_bolt_entity. Every supplier calls this
     * because build takes that key.
     */
    private static ResourceKey<EntityType<?>> entityKey(String name)
    {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("selvitec", name));
    }
}

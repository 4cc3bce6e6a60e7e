/*
 * Declares the block entity types for the mod's blocks as static holders in one deferred register.
 * Each holder ties a tile entity class to a registry name from ArcanaRegistry and to a single
 * block holder from ModBlocks. Every holder is created during class initialization by createBEType
 * or createBEMType. Both hand the register a supplier that builds the BlockEntityType only when
 * that supplier is invoked. Each type's factory then calls createInstance, which builds the tile
 * entity by reflection from its position and state each time one is needed. createBEMType accepts
 * only ArcaneCircleTileEntity subclasses and serves the spell circles, while createBEType takes
 * any BlockEntity and serves the projectors, circuits, base circle and barrier block.
 */
package com.selvitec.arcana.tile;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.selvitec.arcana.tile.boundary.AlarmBoundaryArcaneCircleTileEntity;
import com.selvitec.arcana.tile.boundary.DisplacementBoundaryArcaneCircleTileEntity;
import com.selvitec.arcana.tile.boundary.DrainLifeBoundaryArcaneCircleTileEntity;
import com.selvitec.arcana.tile.boundary.GravityBoundaryArcaneCircleTileEntity;
import com.selvitec.arcana.tile.boundary.InvisibleBarrierBlockTileEntity;
import com.selvitec.arcana.tile.boundary.RaiseEnclosureBarrierArcaneCircleTileEntity;
import com.selvitec.arcana.tile.boundary.TangibleBoundaryArcaneCircleTileEntity;
import com.selvitec.arcana.tile.circuits.ManaCircuitMagitechTileEntity;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.selvitec.arcana.tile.displacement.AscensionArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.EquivalentDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.MentalDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.OrderedDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.ProjectileDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.ProtectiveDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.AlchemicalExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.CatalystExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.ChronalExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.DamageExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.DurabilityExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.exchange.ImmunityExchangeArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.BindingEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.BlackFlameEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.ClairvoyanceEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.DeathCollectionEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.FaySightEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.InsightEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.eyes.ReversionEyesArcaneCircleTileEntity;
import com.selvitec.arcana.tile.familiar.ButterflyEffectArcaneCircleTileEntity;
import com.selvitec.arcana.tile.familiar.FamiliarsGardenArcaneCircleTileEntity;
import com.selvitec.arcana.tile.familiar.PossessEntityArcaneCircleTileEntity;
import com.selvitec.arcana.tile.familiar.RecallFamiliarArcaneCircleTileEntity;
import com.selvitec.arcana.tile.familiar.SummonFamiliarArcaneCircleTileEntity;
import com.selvitec.arcana.tile.familiar.SwapFamiliarArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.BorrowedAuthorityArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.ChaliceOfDawnArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.DamageReplicationArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.MysticStaffArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.SevenfoldBloomArcaneCircleTileEntity;
import com.selvitec.arcana.tile.mystic.SpatialDisorientationArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.HoardGateArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.InnerRealmArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.PowerConsolidationArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.ProjectionArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.ProximityProjectionArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.StrengtheningArcaneCircleTileEntity;
import com.selvitec.arcana.tile.projection.WeaponShooterArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.BindingVowArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.HexBoltArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.LightDownpourArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.PresenceConcealmentArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.ProbabilityAlterArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.RetributionArcaneCircleTileEntity;
import com.selvitec.arcana.tile.secret.SelectiveDisplacementArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only static state. The first access to any field runs class initialization, which makes
 * every register call below in one pass, top to bottom.
 */
public class ModTileEntities {

	/**
	 * This must stay the first field. Every holder below calls BLOCK_ENTITIES.register while the
	 * class initializes, and static fields initialize in textual order, so declaring this lower
	 * would leave it null at that point. All types here land in the "selvitec" namespace.
	 */
	public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "selvitec");
	
	/**
	 * Every holder follows the same pattern. The class literal picks the constructor used when the
	 * game spawns the entity, the ArcanaRegistry constant is the registry path, and the ModBlocks
	 * holder names the one block this type may belong to. Reading ModBlocks.projector here makes
	 * ModBlocks initialize first if it has not already done so. Only the holder object is captured
	 * here; the block inside it is fetched later, within the supplier.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ArcaneCircleProjectorTileEntity>> projector = 
			createBEType(ArcaneCircleProjectorTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTOR, ModBlocks.projector);
	
	/**
	 * The fog projector gets its own type and its own block, separate from the arcane circle
	 * projector, even though both are built by the same helper.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<FogProjectorTileEntity>> fogProjector = 
			createBEType(FogProjectorTileEntity.class, ArcanaRegistry.BLOCK_FOG_PROJECTOR, ModBlocks.fogProjector);	
	
	/**
	 * The base circle goes through createBEType even though ArcaneCircleTileEntity would also
	 * satisfy createBEMType's bound. Both helpers build a BlockEntityType of the same form, so the
	 * choice only affects the compile-time check on the class.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ArcaneCircleTileEntity>> arcane_circle = 
			createBEType(ArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE, ModBlocks.arcane_circle);

	/**
	 * The plain and magitech circuits are distinct types. Each lists only its own block in its
	 * valid-block set, so neither type is valid on the other's block.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ManaCircuitTileEntity>> circuit = 
			createBEType(ManaCircuitTileEntity.class, ArcanaRegistry.BLOCK_MANA_CIRCUIT, ModBlocks.manaCircuitBlock);
	
	/**
	 * The magitech circuit has its own tile class and block holder, so it is resolved and
	 * constructed independently of the plain circuit above.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ManaCircuitMagitechTileEntity>> circuitMagitech = 
			createBEType(ManaCircuitMagitechTileEntity.class, ArcanaRegistry.BLOCK_MANA_CIRCUIT_MAGITECH, ModBlocks.manaCircuitMagitechBlock);

	//barrier blocks
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<InvisibleBarrierBlockTileEntity>> invisibleBarrier = 
			createBEType(InvisibleBarrierBlockTileEntity.class, ArcanaRegistry.BLOCK_INVISIBLE_BARRIER_BLOCK, ModBlocks.invisibleBarrierBlock);
		
	/**
	 * From here to the end, every holder uses createBEMType. Each class passed must therefore
	 * extend ArcaneCircleTileEntity, or the declaration does not compile. These first ones are the
	 * boundary circles from the boundary tile package.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<AlarmBoundaryArcaneCircleTileEntity>> alarmBoundary =
			createBEMType(AlarmBoundaryArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ALARM_BARRIER, ModBlocks.alarmBoundaryArcaneCircle);
	
	/**
	 * The tile class, name constant and block holder are three separate references. They have to
	 * be kept in step by hand, since nothing here checks that they belong together.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<DisplacementBoundaryArcaneCircleTileEntity>> displacementBoundary =
			createBEMType(DisplacementBoundaryArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DISPLACEMENT_BARRIER, ModBlocks.displacementBoundaryArcaneCircle);
	
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<DrainLifeBoundaryArcaneCircleTileEntity>> drainLifeBoundary =
			createBEMType(DrainLifeBoundaryArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DRAIN_LIFE_BARRIER, ModBlocks.drainLifeBoundaryArcaneCircle);
	
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<GravityBoundaryArcaneCircleTileEntity>> gravityBoundary =
			createBEMType(GravityBoundaryArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_GRAVITY_BARRIER, ModBlocks.gravityBoundaryArcaneCircle);
	
	/**
	 * The class name says Barrier while the field says Boundary. Callers use
	 * raiseEnclosureBoundary, and the registry name comes from the RAISE_ENCLOSURE constant.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<RaiseEnclosureBarrierArcaneCircleTileEntity>> raiseEnclosureBoundary =
			createBEMType(RaiseEnclosureBarrierArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_RAISE_ENCLOSURE, ModBlocks.raiseEnclosureBoundaryArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<TangibleBoundaryArcaneCircleTileEntity>> tangibleBoundary =
			createBEMType(TangibleBoundaryArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_TANGIBLE_BARRIER, ModBlocks.tangibleBoundaryArcaneCircle);

	/**
	 * The order of these holders only fixes the order of the register calls, because no holder
	 * reads another. Entries can be moved or added anywhere below BLOCK_ENTITIES. These seven come
	 * from the projection tile package.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<WeaponShooterArcaneCircleTileEntity>> weaponShooter = 
			createBEMType(WeaponShooterArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_WEAPON_SHOOTER, ModBlocks.weaponShooterArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<StrengtheningArcaneCircleTileEntity>> strengthening = 
			createBEMType(StrengtheningArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_STRENGTHENING, ModBlocks.strengtheningArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ProjectionArcaneCircleTileEntity>> projection = 
			createBEMType(ProjectionArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTION, ModBlocks.projectionArcaneCircle);

	/**
	 * Some fields use snake_case (hoard_gate, inner_realm) and others camelCase. Callers must use
	 * each identifier exactly as declared.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<HoardGateArcaneCircleTileEntity>> hoard_gate = 
			createBEMType(HoardGateArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_HOARD_GATE, ModBlocks.hoardGateArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<InnerRealmArcaneCircleTileEntity>> inner_realm = 
			createBEMType(InnerRealmArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_INNER_REALM, ModBlocks.innerRealmArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<PowerConsolidationArcaneCircleTileEntity>> powerConsolidation = 
			createBEMType(PowerConsolidationArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_POWER_CONSOLIDATION, ModBlocks.powerConsolidationArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ProximityProjectionArcaneCircleTileEntity>> proximityProjection = 
			createBEMType(ProximityProjectionArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROXIMITY_PROJECTION, ModBlocks.proximityProjectionArcaneCircle);

	/**
	 * Displacement circles start here. To add a circle, write a tile class with a public
	 * (BlockPos, BlockState) constructor, add a name constant in ArcanaRegistry and a block holder
	 * in ModBlocks, then declare a holder here in the same form.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<AscensionArcaneCircleTileEntity>> ascension = 
			createBEMType(AscensionArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ASCENSION, ModBlocks.ascensionArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<EquivalentDisplacementArcaneCircleTileEntity>> equivalentDisplacement = 
			createBEMType(EquivalentDisplacementArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_EQUIVALENT_DISPLACEMENT, ModBlocks.equivalentDisplacementArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<MentalDisplacementArcaneCircleTileEntity>> mentalDisplacement = 
			createBEMType(MentalDisplacementArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_MENTAL_DISPLACEMENT, ModBlocks.mentalDisplacementArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<OrderedDisplacementArcaneCircleTileEntity>> orderedDisplacement = 
			createBEMType(OrderedDisplacementArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ORDERED_DISPLACEMENT, ModBlocks.orderedDisplacementArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ProjectileDisplacementArcaneCircleTileEntity>> projectileDisplacement = 
			createBEMType(ProjectileDisplacementArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTILE_DISPLACEMENT, ModBlocks.projectileDisplacementArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ProtectiveDisplacementArcaneCircleTileEntity>> protectiveDisplacement = 
			createBEMType(ProtectiveDisplacementArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROTECTIVE_DISPLACEMENT, ModBlocks.protectiveDisplacementArcaneCircle);

	/**
	 * Scrying sits in the displacement tile package and is registered with the rest of that group,
	 * though its name has no displacement in it.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ScryingArcaneCircleTileEntity>> scrying = 
			createBEMType(ScryingArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SCRYING, ModBlocks.scryingArcaneCircle);

	/**
	 * Exchange circles start here. Each one is attached to its own block through the ModBlocks
	 * holder passed last.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<AlchemicalExchangeArcaneCircleTileEntity>> alchemicalExchange = 
			createBEMType(AlchemicalExchangeArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ALCHEMICAL_EXCHANGE, ModBlocks.alchemicalExchangeArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<CatalystExchangeArcaneCircleTileEntity>> catalystExchange = 
			createBEMType(CatalystExchangeArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CATALYST_EXCHANGE, ModBlocks.catalystExchangeArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ChronalExchangeArcaneCircleTileEntity>> chronalExchange = 
			createBEMType(ChronalExchangeArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CHRONAL_EXCHANGE, ModBlocks.chronalExchangeArcaneCircle);

	/**
	 * The contract circle belongs to the exchange package but has no "Exchange" in its field,
	 * class or registry constant.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ContractArcaneCircleTileEntity>> contract = 
			createBEMType(ContractArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CONTRACT, ModBlocks.contractArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<DamageExchangeArcaneCircleTileEntity>> damageExchange = 
			createBEMType(DamageExchangeArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DAMAGE_EXCHANGE, ModBlocks.damageExchangeArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<DurabilityExchangeArcaneCircleTileEntity>> durabilityExchange = 
			createBEMType(DurabilityExchangeArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DURABILITY_EXCHANGE, ModBlocks.durabilityExchangeArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ImmunityExchangeArcaneCircleTileEntity>> immunityExchange = 
			createBEMType(ImmunityExchangeArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_IMMUNITY_EXCHANGE, ModBlocks.immunityExchangeArcaneCircle);

	/**
	 * The field and tile class say binding eyes, but the registry name comes from the MYSTIC_EYES
	 * constant and the block is ModBlocks.mysticEyesArcaneCircle. Tracing this type from its block
	 * means searching for those names.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<BindingEyesArcaneCircleTileEntity>> bindingEyes = 
			createBEMType(BindingEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_MYSTIC_EYES, ModBlocks.mysticEyesArcaneCircle);

	/**
	 * The registry constant and block say black flame without "eyes". The "Eyes" suffix appears
	 * only in the field and class names.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<BlackFlameEyesArcaneCircleTileEntity>> blackFlameEyes = 
			createBEMType(BlackFlameEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BLACK_FLAME, ModBlocks.blackFlameArcaneCircle);

	/**
	 * clairvoyanceEyes is registered under the PREDICTION constant and attached to
	 * ModBlocks.predictionArcaneCircle. Code that starts from the block will find this type under
	 * those names rather than clairvoyance.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ClairvoyanceEyesArcaneCircleTileEntity>> clairvoyanceEyes = 
			createBEMType(ClairvoyanceEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PREDICTION, ModBlocks.predictionArcaneCircle);

	/**
	 * The death collection type is paired with the DEATH_COLLECTION constant and
	 * deathCollectionArcaneCircle block, again without the eyes suffix.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<DeathCollectionEyesArcaneCircleTileEntity>> deathCollectionEyes = 
			createBEMType(DeathCollectionEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DEATH_COLLECTION, ModBlocks.deathCollectionArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<FaySightEyesArcaneCircleTileEntity>> faySightEyes = 
			createBEMType(FaySightEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_FAY_SIGHT, ModBlocks.faySightArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ReversionEyesArcaneCircleTileEntity>> reversionEyes = 
			createBEMType(ReversionEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_REVERSION_EYES, ModBlocks.reversionEyesArcaneCircle);

	/**
	 * Insight is declared last in the eyes group, after reversion. The import order does not have
	 * to match the declaration order.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<InsightEyesArcaneCircleTileEntity>> insightEyes = 
			createBEMType(InsightEyesArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_INSIGHT, ModBlocks.insightEyesArcaneCircle);	

	/**
	 * Mystic circles start here. The group mixes camelCase fields with snake_case ones
	 * (chalice_of_dawn, sevenfold_bloom), so references elsewhere must use the exact spelling.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<BorrowedAuthorityArcaneCircleTileEntity>> borrowedAuthority = 
			createBEMType(BorrowedAuthorityArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BORROWED_AUTHORITY, ModBlocks.borrowedAuthorityArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ChaliceOfDawnArcaneCircleTileEntity>> chalice_of_dawn = 
			createBEMType(ChaliceOfDawnArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CHALICE_OF_DAWN, ModBlocks.chaliceOfDawnArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<DamageReplicationArcaneCircleTileEntity>> damageReplication = 
			createBEMType(DamageReplicationArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DAMAGE_REPLICATION, ModBlocks.damageReplicationArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<MysticStaffArcaneCircleTileEntity>> mysticStaff = 
			createBEMType(MysticStaffArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_MYSTIC_STAFF, ModBlocks.mysticStaffArcaneCircle);

	
	/**
	 * Spatial disorientation comes from the mystic package and is declared before sevenfold bloom.
	 * Declaration order has no effect beyond call order.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<SpatialDisorientationArcaneCircleTileEntity>> spatialDisorientation = 
			createBEMType(SpatialDisorientationArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SPATIAL_DISORIENTATION, ModBlocks.spatialDisorientationArcaneCircle);	
	
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<SevenfoldBloomArcaneCircleTileEntity>> sevenfold_bloom = 
			createBEMType(SevenfoldBloomArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SEVENFOLD_BLOOM, ModBlocks.sevenfoldBloomArcaneCircle);

	
	
	/**
	 * Familiar circles start here. Each familiar action (summon, possess, recall, swap, garden,
	 * butterfly effect) has its own tile class and block.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<SummonFamiliarArcaneCircleTileEntity>> summonFamiliar = 
			createBEMType(SummonFamiliarArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SUMMON_FAMILIAR, ModBlocks.summonFamiliarArcaneCircle);

	/**
	 * This holder is named sharedVision but carries the PossessEntity tile type and the
	 * POSSESS_ENTITY name and block. Code that needs the possess-entity type reaches it through
	 * ModTileEntities.sharedVision.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<PossessEntityArcaneCircleTileEntity>> sharedVision = 
			createBEMType(PossessEntityArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_POSSESS_ENTITY, ModBlocks.possessEntityArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<RecallFamiliarArcaneCircleTileEntity>> recallFamiliar = 
			createBEMType(RecallFamiliarArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_RECALL_FAMILIAR, ModBlocks.recallFamiliarArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<SwapFamiliarArcaneCircleTileEntity>> swapFamiliar = 
			createBEMType(SwapFamiliarArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SWAP_FAMILIAR, ModBlocks.swapFamiliarArcaneCircle);

	
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<FamiliarsGardenArcaneCircleTileEntity>> familiarsGarden = 
			createBEMType(FamiliarsGardenArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_FAMILIARS_GARDEN, ModBlocks.familiarsGardenArcaneCircle);

	/**
	 * The butterfly effect circle is in the familiar package and is registered in the same form as
	 * the other familiar circles.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ButterflyEffectArcaneCircleTileEntity>> butterflyEffect = 
			createBEMType(ButterflyEffectArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BUTTERFLY_EFFECT, ModBlocks.butterflyEffectArcaneCircle);
	
	
	/**
	 * Secret circles start here, mixing camelCase and snake_case fields (hex_bolt, light_downpour,
	 * binding_vow).
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<RetributionArcaneCircleTileEntity>> retribution = 
			createBEMType(RetributionArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_RETRIBUTION, ModBlocks.retributionArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<PresenceConcealmentArcaneCircleTileEntity>> presenceConcealment = 
			createBEMType(PresenceConcealmentArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PRESENCE_CONCEALMENT, ModBlocks.presenceConcealmentArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<HexBoltArcaneCircleTileEntity>> hex_bolt = 
			createBEMType(HexBoltArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_HEX_BOLT, ModBlocks.hexBoltArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<LightDownpourArcaneCircleTileEntity>> light_downpour = 
			createBEMType(LightDownpourArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_LIGHT_DOWNPOUR, ModBlocks.lightDownpourArcaneCircle);

	
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<BindingVowArcaneCircleTileEntity>> binding_vow =
			createBEMType(BindingVowArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BINDING_VOW, ModBlocks.bindingVowArcaneCircle);

	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<ProbabilityAlterArcaneCircleTileEntity>> probabilityAlter = 
			createBEMType(ProbabilityAlterArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROBABILITY_ALTER, ModBlocks.probabilityAlterArcaneCircle);

	/**
	 * As the last field, this holder makes the final register call of class initialization. The
	 * helper methods below are static methods, not fields, so declaring them after the holders
	 * does not affect initialization order.
	 */
	public static final DeferredHolder<BlockEntityType<?> , BlockEntityType<SelectiveDisplacementArcaneCircleTileEntity>> selectiveDisplacement = 
			createBEMType(SelectiveDisplacementArcaneCircleTileEntity.class, ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SELECTIVE_DISPLACEMENT, ModBlocks.selectiveDisplacementArcaneCircle);
		
	
	/**
	 * Registers a BlockEntityType for any BlockEntity subclass K under name, valid only on the
	 * block held by b. The supplier given to register builds the type only when it is invoked, so
	 * b.get() is not called during class initialization. M only forces b to hold a BlockBase
	 * subtype and is not used otherwise.
	 */
	public static <K extends BlockEntity, M extends BlockBase> DeferredHolder<BlockEntityType<?> , BlockEntityType<K>> 
		createBEType(Class<K> klazz, String name, DeferredHolder<Block, M> b)
	{
		// The outer lambda is the registry entry factory and returns the BlockEntityType. The
		// anonymous BlockEntitySupplier inside is the type's own factory, called for each block
		// entity the game creates. Set.of builds an immutable one-element valid-block set and
		// throws NullPointerException if b.get() yields null.
		return BLOCK_ENTITIES.register(name, () -> new BlockEntityType<K>(new BlockEntityType.BlockEntitySupplier<K>() 
		{
			// The anonymous class captures klazz, so each type's factory always builds exactly the
			// class given at registration.
			@Override
			public K create(BlockPos p, BlockState bs) 
			{
				// Uses reflection rather than a constructor reference, so the constructor is
				// looked up again on every call instead of once per type.
				return createInstance(klazz, p, bs);
			}
		}, Set.of(b.get())));
	}
	
	/**
	 * Identical in body to createBEType, except that K is bounded by ArcaneCircleTileEntity.
	 * Passing a tile class outside that hierarchy is a compile error, while the built type,
	 * factory and valid-block set have the same form.
	 */
	public static <K extends ArcaneCircleTileEntity, M extends BlockBase> DeferredHolder<BlockEntityType<?> , BlockEntityType<K>> 
		createBEMType(Class<K> klazz, String name, DeferredHolder<Block, M> b)
	{
		// As above, b.get() runs only when the register invokes this lambda, not while the holder
		// field is being initialized.
		return BLOCK_ENTITIES.register(name, () -> new BlockEntityType<K>(new BlockEntityType.BlockEntitySupplier<K>() 
		{
			// Called by the game whenever it needs a new circle block entity at position p with
			// state bs.
			@Override
			public K create(BlockPos p, BlockState bs) 
			{
				// Shares createInstance with createBEType, so construction and failure handling
				// are the same for both kinds of type.
				return createInstance(klazz, p, bs);
			}
		}, Set.of(b.get())));
	}
	
	// Instantiates the block entity via its (BlockPos, BlockState) constructor; returns null on failure
	private static <K extends BlockEntity> K createInstance(Class<K> klazz, BlockPos p, BlockState bs)
	{
		// Failures here surface only when an entity is built, not at registration. A class with a
		// wrong constructor still registers without error and fails the first time one is placed
		// or loaded.
		try
		{
			// getConstructor finds only public constructors, so each registered class needs a
			// public constructor taking exactly (BlockPos, BlockState) in that order. Otherwise it
			// throws NoSuchMethodException. Anything the constructor body throws arrives wrapped
			// in InvocationTargetException.
			return klazz.getConstructor(BlockPos.class, BlockState.class).newInstance(p, bs);
		}
		catch (Exception e) 
		{
			// Any failure, whether in lookup, access, instantiation or the constructor body, is
			// caught as Exception and passed to Utils.err before falling through.
			Utils.err(e);
			// The anonymous factory's create returns this value unchanged to whatever asked for
			// the block entity.
			return null;
		}
	}
	
}

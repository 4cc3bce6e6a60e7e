/*
 * Builds and registers every creature and helper entity type as a static field, then wires up
 * their spawning and events from init(). Each naturally spawning mob has a CreatureSpawnRule that
 * serves two roles: its test method is the spawn-placement predicate checked for a candidate
 * spawn, and its per-dimension habitat supplies the biome spawn weight, while the rule's group
 * sizes are used in init(). Because init() is a static method of this class, the first call to it
 * initializes the class, so all register calls in the field initializers run, in textual order,
 * before any line of init() does. After the spawn entries, init() calls the other creature init
 * hooks, attaches flee goals on entity load, registers loot condition types, and refills the
 * health of nearby creatures when a player respawns.
 */
package com.selvitec.creature;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.boss.CreatureBossBar;
import com.selvitec.creature.cliffwyrm.CliffWyrmEntity;
import com.selvitec.creature.cliffwyrm.PoisonResistance;
import com.selvitec.creature.cliffwyrm.PoisonSpitEntity;
import com.selvitec.creature.colossus.ForgeboundColossusEntity;
import com.selvitec.creature.colossus.GreataxeSwingEntity;
import com.selvitec.creature.colossus.GreataxeSwings;
import com.selvitec.creature.cragling.CraglingEntity;
import com.selvitec.creature.duskprowler.AbstractDuskprowler;
import com.selvitec.creature.duskprowler.DuskprowlerEntity;
import com.selvitec.creature.duskprowler.DuskprowlerHowlerEntity;
import com.selvitec.creature.duskprowler.MoonEffects;
import com.selvitec.creature.duskprowler.MoonPhaseCondition;
import com.selvitec.creature.duskprowler.NightFormCondition;
import com.selvitec.creature.effect.CameraShakeEntity;
import com.selvitec.creature.effect.FallingBlockEffectEntity;
import com.selvitec.creature.effect.GroundFissureEntity;
import com.selvitec.creature.effect.GroundFissurePieceEntity;
import com.selvitec.creature.effect.StoneSpikeEntity;
import com.selvitec.creature.effect.TemporaryBlockEntity;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.frozen.FrozenHoldEntity;
import com.selvitec.creature.gemback.GembackEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.creature.geomancy.CrumblingTrialPlatformEntity;
import com.selvitec.creature.geomancy.PillarPieceEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.geomancy.TrialPlatformEntity;
import com.selvitec.creature.glimmerwisp.GlimmerwispEntity;
import com.selvitec.creature.masked.MaskType;
import com.selvitec.creature.masked.MaskedSpawns;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.creature.masked.SunmaskRaiderEntity;
import com.selvitec.creature.masked.SunmaskRaiderFollower;
import com.selvitec.creature.masked.SunmaskSeerEntity;
import com.selvitec.creature.rimefang.IceBallEntity;
import com.selvitec.creature.rimefang.IceBreathEntity;
import com.selvitec.creature.rimefang.IceBreaths;
import com.selvitec.creature.rimefang.RimefangHasCrystalCondition;
import com.selvitec.creature.rimefang.RimefangEntity;
import com.selvitec.creature.snaremaw.SnaremawEntity;
import com.selvitec.creature.snaremaw.SnaremawSproutEntity;
import com.selvitec.creature.stoneshaper.GauntletPillarEntity;
import com.selvitec.creature.stoneshaper.RockSlingEntity;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;
import com.selvitec.creature.stoneshaper.TrialPillarEntity;
import com.selvitec.creature.stoneshaper.TunnelingBlockEntity;
import com.selvitec.creature.sunchieftain.BlessingPowers;
import com.selvitec.creature.sunchieftain.SolarBeamEntity;
import com.selvitec.creature.sunchieftain.SunChieftainEntity;
import com.selvitec.creature.sunchieftain.SunChieftainTradeMenu;
import com.selvitec.creature.sunchieftain.SunblockEffect;
import com.selvitec.creature.sunchieftain.SunsBlessing;
import com.selvitec.creature.sunchieftain.SunstrikeEntity;
import com.selvitec.creature.sunchieftain.SupernovaEntity;
import com.selvitec.mixin.MobAccessor;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityType;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * The creatures and their helper entities. Spawn weights come from each rule's
 * habitat for the dimension; the biomes come from the {@code selvitec:spawns_*}
 * tags, minus an optional {@code *_avoids} tag.
 */
public final class SelvitecCreatures {
	/**
	 * The private constructor keeps the class from being instantiated; it is only a holder for
	 * static fields and init().
	 */
	private SelvitecCreatures() {
	}

	/** Spawn ground for the end habitats. */
	public static final TagKey<Block> END_GROUND = CreatureSpawnRule.blockTag("selvitec:spawn_ground_end");

	// --- Glimmerwisp ---
	// The base rule plus an end habitat.
	public static final CreatureSpawnRule GLIMMERWISP_RULE = new CreatureSpawnRule(
			5, 2, 4, 1.0,
			List.of(CreatureSpawnRule.blockTag("minecraft:animals_spawnable_on"),
					CreatureSpawnRule.blockTag("minecraft:leaves"),
					CreatureSpawnRule.blockTag("minecraft:logs")),
			-65, 60, true, false, false)
			.withHabitat(Level.END, new CreatureSpawnRule.Habitat(
					5, List.of(END_GROUND), -65, -65, true, false, false));
	/**
	 * The placement lambda reads GLIMMERWISP_RULE only when a spawn is checked, so the rule field
	 * is already set by then. The rule is still declared first so that the field order matches the
	 * order of use.
	 */
	public static final EntityType<GlimmerwispEntity> GLIMMERWISP = register("glimmerwisp",
			FabricEntityType.Builder.createMob(GlimmerwispEntity::new, MobCategory.AMBIENT,
							b -> b.defaultAttributes(GlimmerwispEntity::createAttributes)
									.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
											Heightmap.Types.MOTION_BLOCKING,
											(type, level, reason, pos, random) -> GLIMMERWISP_RULE.test(
													type, level, reason, pos, random)))
									.sized(1.0F, 1.0F)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Snaremaw ---
	// The base rule plus a nether habitat on nylium.
	public static final CreatureSpawnRule SNAREMAW_RULE = new CreatureSpawnRule(
			70, 1, 4, 1.0,
			List.of(CreatureSpawnRule.blockTag("minecraft:animals_spawnable_on"),
					CreatureSpawnRule.blockTag("minecraft:leaves"),
					CreatureSpawnRule.blockTag("minecraft:logs")),
			-65, 60, true, false, false)
			.withHabitat(Level.NETHER, new CreatureSpawnRule.Habitat(
					2, List.of(CreatureSpawnRule.blockTag("minecraft:nylium")),
					122, -65, true, false, false));
	/**
	 * MOTION_BLOCKING here counts leaves as ground for the placement heightmap, which fits a rule
	 * whose spawn ground includes the leaves and logs tags.
	 */
	public static final EntityType<SnaremawEntity> SNAREMAW = register("snaremaw",
			FabricEntityType.Builder.createMob(SnaremawEntity::new, MobCategory.MONSTER,
					b -> b.defaultAttributes(SnaremawEntity::createAttributes)
							.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
									Heightmap.Types.MOTION_BLOCKING,
									(type, level, reason, pos, random) -> SNAREMAW_RULE.test(
											type, level, reason, pos, random)))
							.sized(0.5F, 2.5F)
					.clientTrackingRange(8));
	// Snaremaw sprout: no natural spawns.
	public static final EntityType<SnaremawSproutEntity> SNAREMAW_SPROUT = register("snaremaw_sprout",
			FabricEntityType.Builder.createMob(SnaremawSproutEntity::new, MobCategory.MONSTER,
					b -> b.defaultAttributes(SnaremawSproutEntity::createAttributes))
							.sized(0.4F, 0.4F)
							.clientTrackingRange(8));

	// --- Gemback ---
	// Overworld stone ground, plus a nether habitat on netherrack ground.
	public static final CreatureSpawnRule GEMBACK_RULE = new CreatureSpawnRule(
			2, 1, 1, 1.0,
			List.of(CreatureSpawnRule.blockTag("minecraft:base_stone_overworld")),
			16, -65, true, false, true)
			.withHabitat(Level.NETHER, new CreatureSpawnRule.Habitat(
					1, List.of(CreatureSpawnRule.blockTag("selvitec:spawn_ground_netherrack")),
					122, -65, true, false, true));
	/**
	 * MOTION_BLOCKING_NO_LEAVES places the heightmap surface below leaf canopies, so the rule's
	 * stone-ground check is tried under trees rather than on top of them.
	 */
	public static final EntityType<GembackEntity> GEMBACK = register("gemback",
			FabricEntityType.Builder.createMob(GembackEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(GembackEntity::createAttributes)
									.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
											Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
											(type, level, reason, pos, random) -> GEMBACK_RULE.test(
													type, level, reason, pos, random)))
									.sized(0.9F, 1.2F)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Forgebound colossus ---
	// No natural spawns.
	public static final EntityType<ForgeboundColossusEntity> FORGEBOUND_COLOSSUS = register("forgebound_colossus",
			FabricEntityType.Builder.createMob(ForgeboundColossusEntity::new, MobCategory.MONSTER,
					b -> b.defaultAttributes(ForgeboundColossusEntity::createAttributes))
					.sized(2.5F, 3.5F)
					.eyeHeight(3.43F)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Rimefang ---
	// No natural spawns.
	public static final EntityType<RimefangEntity> RIMEFANG = register("rimefang",
			FabricEntityType.Builder.createMob(RimefangEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(RimefangEntity::createAttributes))
									.sized(4.0F, 4.0F)
					.clientTrackingRange(10)
					.updateInterval(1));
	/**
	 * A 20-tick update interval means the server sends this projectile's tracking updates less
	 * often than those of the mobs set to 1.
	 */
	public static final EntityType<IceBallEntity> ICE_BALL = register("ice_ball",
			EntityType.Builder.<IceBallEntity>of(IceBallEntity::new, MobCategory.MISC)
					.sized(0.5F, 0.5F)
					.updateInterval(20));
	// Zero-size box.
	public static final EntityType<IceBreathEntity> ICE_BREATH = register("ice_breath",
			EntityType.Builder.<IceBreathEntity>of(IceBreathEntity::new, MobCategory.MISC)
					.sized(0.0F, 0.0F)
					.updateInterval(1));
	/**
	 * noSummon keeps the type out of the summon command, so it only appears when code spawns it.
	 * The interval is as large as an int allows, so periodic tracking updates are effectively
	 * never sent after the entity is added.
	 */
	public static final EntityType<TemporaryBlockEntity> TEMPORARY_BLOCK = register("temporary_block",
			EntityType.Builder.<TemporaryBlockEntity>of(TemporaryBlockEntity::new, MobCategory.MISC)
					.noSummon()
					.sized(1.0F, 1.0F)
					.updateInterval(Integer.MAX_VALUE));
	/**
	 * Same settings as the temporary block: no summon command and an effectively endless tracking
	 * update interval.
	 */
	public static final EntityType<TunnelingBlockEntity> TUNNELING_BLOCK = register("tunneling_block",
			EntityType.Builder.<TunnelingBlockEntity>of(TunnelingBlockEntity::new, MobCategory.MISC)
					.noSummon()
					.sized(1.0F, 1.0F)
					.updateInterval(Integer.MAX_VALUE));
	/**
	 * No summon command and a zero-size box. updateInterval is left at the builder default here.
	 */
	public static final EntityType<FrozenHoldEntity> FROZEN_HOLD = register("frozen_hold",
			EntityType.Builder.<FrozenHoldEntity>of(FrozenHoldEntity::new, MobCategory.MISC)
					.noSummon()
					.sized(0.0F, 0.0F));

	// --- Cliff wyrm ---
	// The base rule plus an end habitat.
	public static final CreatureSpawnRule CLIFF_WYRM_RULE = new CreatureSpawnRule(
			20, 1, 2, 1.0,
			List.of(CreatureSpawnRule.blockTag("minecraft:animals_spawnable_on"),
					CreatureSpawnRule.blockTag("minecraft:base_stone_overworld")),
			-65, 68, true, true, false)
			.withHabitat(Level.END, new CreatureSpawnRule.Habitat(
					1, List.of(END_GROUND), -65, -65, true, true, false));
	/**
	 * canSpawnFarFromPlayer lifts the usual limit on how far from the nearest player this type may
	 * spawn naturally. The large tracking range of 13 keeps the wide, 3-block body visible from
	 * farther away than the 8 used by most mobs here.
	 */
	public static final EntityType<CliffWyrmEntity> CLIFF_WYRM = register("cliff_wyrm",
			FabricEntityType.Builder.createMob(CliffWyrmEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(CliffWyrmEntity::createAttributes)
									.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
											Heightmap.Types.MOTION_BLOCKING,
											(type, level, reason, pos, random) -> CLIFF_WYRM_RULE.test(
													type, level, reason, pos, random)))
									.sized(3.0F, 1.0F)
					.clientTrackingRange(13)
					.canSpawnFarFromPlayer()
					.updateInterval(1));
	/**
	 * Like the ice ball, this is a small projectile box with a 20-tick tracking interval.
	 */
	public static final EntityType<PoisonSpitEntity> POISON_SPIT = register("poison_spit",
			EntityType.Builder.<PoisonSpitEntity>of(PoisonSpitEntity::new, MobCategory.MISC)
					.sized(0.5F, 0.5F)
					.updateInterval(20));

	// --- Sunmasks ---
	public static final EntityType<SunmaskEntity> SUNMASK = register("sunmask",
			FabricEntityType.Builder.createMob(SunmaskEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(SunmaskEntity::createAttributes))
					// Hitbox of the FEAR mask.
					.sized(MaskType.FEAR.entityWidth, MaskType.FEAR.entityHeight)
					.clientTrackingRange(8)
					.updateInterval(1));
	// The raider: the base rule plus a nether habitat on netherrack ground and nylium.
	public static final CreatureSpawnRule SUNMASK_RAIDER_RULE = new CreatureSpawnRule(
			5, 1, 1, 1.0,
			List.of(CreatureSpawnRule.blockTag("minecraft:animals_spawnable_on"),
					CreatureSpawnRule.blockTag("minecraft:sand")),
			-65, 60, false, false, false)
			.withHabitat(Level.NETHER, new CreatureSpawnRule.Habitat(
					2, List.of(CreatureSpawnRule.blockTag("selvitec:spawn_ground_netherrack"),
							CreatureSpawnRule.blockTag("minecraft:nylium")),
					122, -65, false, false, false));
	/**
	 * The && short-circuits, so the structure lookup runs only for positions that have already
	 * passed the spawn rule. A position that fails the rule never triggers the more costly
	 * structure search.
	 */
	public static final EntityType<SunmaskRaiderEntity> SUNMASK_RAIDER = register("sunmask_raider",
			FabricEntityType.Builder.createMob(SunmaskRaiderEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(SunmaskRaiderEntity::createAttributes)
									.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
											Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
											(type, level, reason, pos, random) -> SUNMASK_RAIDER_RULE.test(
													type, level, reason, pos, random)
													&& !MaskedSpawns.nearAvoidedStructure(level, pos))) // kept away from avoided structures
									// Hitbox of the FURY mask.
									.sized(MaskType.FURY.entityWidth, MaskType.FURY.entityHeight)
					.clientTrackingRange(8)
					.updateInterval(1));
	// The raider's followers: no natural spawns.
	public static final EntityType<SunmaskRaiderFollower> SUNMASK_RAIDER_FOLLOWER = register("sunmask_raider_follower",
			FabricEntityType.Builder.<SunmaskRaiderFollower>createMob((type, level) -> new SunmaskRaiderFollower(type, level),
					MobCategory.MONSTER,
							b -> b.defaultAttributes(SunmaskRaiderFollower::createAttributes))
									.sized(MaskType.FEAR.entityWidth, MaskType.FEAR.entityHeight)
					.clientTrackingRange(8)
					.updateInterval(1));
	// The seer: no natural spawns.
	public static final EntityType<SunmaskSeerEntity> SUNMASK_SEER = register("sunmask_seer",
			FabricEntityType.Builder.createMob(SunmaskSeerEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(SunmaskSeerEntity::createAttributes))
									.sized(MaskType.FEAR.entityWidth, MaskType.FEAR.entityHeight)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Duskprowler howler ---
	// Overworld only.
	public static final CreatureSpawnRule DUSKPROWLER_HOWLER_RULE = new CreatureSpawnRule(
			5, 1, 1, 1.0,
			List.of(CreatureSpawnRule.blockTag("minecraft:animals_spawnable_on"),
					CreatureSpawnRule.blockTag("minecraft:leaves"),
					CreatureSpawnRule.blockTag("minecraft:logs")),
			-65, 60, false, false, false);
	/**
	 * This is the only Duskprowler type with a spawn placement; the plain Duskprowler below
	 * registers only its attributes.
	 */
	public static final EntityType<DuskprowlerHowlerEntity> DUSKPROWLER_HOWLER = register("duskprowler_howler",
			FabricEntityType.Builder.createMob(DuskprowlerHowlerEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(DuskprowlerHowlerEntity::createAttributes)
									.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
											Heightmap.Types.MOTION_BLOCKING,
											(type, level, reason, pos, random) -> DUSKPROWLER_HOWLER_RULE
													.test(type, level, reason, pos, random)))
									.sized(0.9F, 1.6F)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Duskprowler ---
	// No natural spawns.
	public static final EntityType<DuskprowlerEntity> DUSKPROWLER = register("duskprowler",
			FabricEntityType.Builder.<DuskprowlerEntity>createMob(
							(type, level) -> new DuskprowlerEntity(type, level), MobCategory.MONSTER,
							b -> b.defaultAttributes(AbstractDuskprowler::createAttributes))
									.sized(0.9F, 1.6F)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Cragling ---
	// No overworld spawn ground; a nether habitat on basalt ground.
	public static final CreatureSpawnRule CRAGLING_RULE = new CreatureSpawnRule(
			10, 2, 3, 1.0,
			List.of(),
			-65, -65, true, false, true)
			.withHabitat(Level.NETHER, new CreatureSpawnRule.Habitat(
					3, List.of(CreatureSpawnRule.blockTag("selvitec:spawn_ground_basalt")),
					122, -65, true, false, true));
	/**
	 * The placement heightmap ignores leaves, as for the gemback. The rule's overworld ground list
	 * is empty, but init() still adds an overworld spawn entry with this rule, so spawning there
	 * depends on the habitat weight and the rule's test.
	 */
	public static final EntityType<CraglingEntity> CRAGLING = register("cragling",
			FabricEntityType.Builder.createMob(CraglingEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(CraglingEntity::createAttributes)
									.spawnPlacement(SpawnPlacementTypes.ON_GROUND,
											Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
											(type, level, reason, pos, random) -> CRAGLING_RULE.test(
													type, level, reason, pos, random)))
									.sized(0.6F, 1.8F)
					.clientTrackingRange(8)
					.updateInterval(1));

	// --- Stoneshaper ---
	// No natural spawns.
	public static final EntityType<StoneshaperEntity> STONESHAPER = register("stoneshaper",
			FabricEntityType.Builder.createMob(StoneshaperEntity::new, MobCategory.MISC,
							b -> b.defaultAttributes(StoneshaperEntity::createAttributes))
									.sized(1.0F, 2.3F)
					.clientTrackingRange(10)
					.updateInterval(1));
	/**
	 * Helper entities from here to the boss section are plain EntityType builders with no
	 * attributes or spawn placement, so they exist only when other code spawns them.
	 */
	public static final EntityType<TrialPillarEntity> TRIAL_PILLAR = register("trial_pillar",
			EntityType.Builder.<TrialPillarEntity>of(TrialPillarEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<RockSlingEntity> ROCK_SLING = register("rock_sling",
			EntityType.Builder.<RockSlingEntity>of(RockSlingEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<GauntletPillarEntity> GAUNTLET_PILLAR = register("gauntlet_pillar",
			EntityType.Builder.<GauntletPillarEntity>of(GauntletPillarEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<GroundFissureEntity> GROUND_FISSURE = register("ground_fissure",
			EntityType.Builder.<GroundFissureEntity>of(GroundFissureEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	/**
	 * A flat 2 by 0.1 box, so a fissure piece is a wide, thin slab rather than a block-sized cube.
	 */
	public static final EntityType<GroundFissurePieceEntity> GROUND_FISSURE_PIECE = register("ground_fissure_piece",
			EntityType.Builder.<GroundFissurePieceEntity>of(GroundFissurePieceEntity::new, MobCategory.MISC)
					.sized(2.0F, 0.1F));
	/**
	 * No updateInterval is set, so the stone spike keeps the builder default, unlike the pillar
	 * entities around it.
	 */
	public static final EntityType<StoneSpikeEntity> STONE_SPIKE = register("stone_spike",
			EntityType.Builder.<StoneSpikeEntity>of(StoneSpikeEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F));
	public static final EntityType<RisingPillarEntity> RISING_PILLAR = register("rising_pillar",
			EntityType.Builder.<RisingPillarEntity>of(RisingPillarEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<PillarPieceEntity> PILLAR_PIECE = register("pillar_piece",
			EntityType.Builder.<PillarPieceEntity>of(PillarPieceEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<BoulderProjectileEntity> BOULDER_PROJECTILE = register("boulder_projectile",
			EntityType.Builder.<BoulderProjectileEntity>of(BoulderProjectileEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<TrialPlatformEntity> TRIAL_PLATFORM = register("trial_platform",
			EntityType.Builder.<TrialPlatformEntity>of(TrialPlatformEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));
	public static final EntityType<CrumblingTrialPlatformEntity> CRUMBLING_TRIAL_PLATFORM = register("crumbling_trial_platform",
			EntityType.Builder.<CrumblingTrialPlatformEntity>of(CrumblingTrialPlatformEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));

	// --- Sun Chieftain ---
	// No natural spawns.
	public static final EntityType<SunChieftainEntity> SUN_CHIEFTAIN = register("sun_chieftain",
			FabricEntityType.Builder.createMob(SunChieftainEntity::new, MobCategory.MONSTER,
							b -> b.defaultAttributes(SunChieftainEntity::createAttributes))
									.sized(1.5F, 3.2F)
					.clientTrackingRange(10)
					.updateInterval(1));
	/**
	 * The Sun Chieftain's attack entities all use a 0.1 box with interval 1, but their tracking
	 * ranges differ. The sunstrike uses 16, the supernova 32 and the solar beam 64, so the beam
	 * stays visible from the farthest away.
	 */
	public static final EntityType<SunstrikeEntity> SUNSTRIKE = register("sunstrike",
			EntityType.Builder.<SunstrikeEntity>of(SunstrikeEntity::new, MobCategory.MISC)
					.sized(0.1F, 0.1F)
					.clientTrackingRange(16)
					.updateInterval(1));
	public static final EntityType<SolarBeamEntity> SOLAR_BEAM = register("solar_beam",
			EntityType.Builder.<SolarBeamEntity>of(SolarBeamEntity::new, MobCategory.MISC)
					.sized(0.1F, 0.1F)
					.clientTrackingRange(64)
					.updateInterval(1));
	public static final EntityType<SupernovaEntity> SUPERNOVA = register("supernova",
			EntityType.Builder.<SupernovaEntity>of(SupernovaEntity::new, MobCategory.MISC)
					.sized(0.1F, 0.1F)
					.clientTrackingRange(32)
					.updateInterval(1));
	/**
	 * Like the temporary block, the camera shake gets an effectively endless update interval, so
	 * it is sent when added and then left alone by tracking updates.
	 */
	public static final EntityType<CameraShakeEntity> CAMERA_SHAKE = register("camera_shake",
			EntityType.Builder.<CameraShakeEntity>of(CameraShakeEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(Integer.MAX_VALUE));
	public static final EntityType<FallingBlockEffectEntity> FALLING_BLOCK_EFFECT = register("falling_block_effect",
			EntityType.Builder.<FallingBlockEffectEntity>of(FallingBlockEffectEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F));
	public static final EntityType<GreataxeSwingEntity> GREATAXE_SWING = register("greataxe_swing",
			EntityType.Builder.<GreataxeSwingEntity>of(GreataxeSwingEntity::new, MobCategory.MISC)
					.sized(1.0F, 1.0F)
					.updateInterval(1));

	/** Adds the biome spawns and registers the creature events. */
	public static void init() {
		// Each addSpawn call looks up the rule's habitat for the given dimension and throws if
		// there is none. For example, passing Level.NETHER for the glimmerwisp would fail, because
		// its rule only adds an end habitat to its base.
		addSpawn(GLIMMERWISP, "spawns_glimmerwisp", MobCategory.AMBIENT, GLIMMERWISP_RULE, Level.OVERWORLD);
		// The end entry uses its own biome tag, spawns_glimmerwisp_end, while the spawn weight
		// comes from the end habitat rather than the base rule.
		addSpawn(GLIMMERWISP, "spawns_glimmerwisp_end", MobCategory.AMBIENT, GLIMMERWISP_RULE, Level.END);

		// Snaremaw entries follow the same pattern: one tag per dimension and one habitat per
		// dimension.
		addSpawn(SNAREMAW, "spawns_snaremaw", MobCategory.MONSTER, SNAREMAW_RULE, Level.OVERWORLD);
		addSpawn(SNAREMAW, "spawns_snaremaw_nether", MobCategory.MONSTER, SNAREMAW_RULE, Level.NETHER);

		// Overworld gembacks skip the biomes of the gemback_avoids tag.
		addSpawn(GEMBACK, "spawns_gemback", "gemback_avoids",
				MobCategory.MONSTER, GEMBACK_RULE, Level.OVERWORLD);
		// Passing null as the excluded tag gives the same result as the shorter overload; no
		// biomes are removed from the nether tag.
		addSpawn(GEMBACK, "spawns_gemback_nether", null,
				MobCategory.MONSTER, GEMBACK_RULE, Level.NETHER);

		// The cliff wyrm needs an END habitat for the second call below. CLIFF_WYRM_RULE provides
		// one through withHabitat.
		addSpawn(CLIFF_WYRM, "spawns_cliff_wyrm",
				MobCategory.MONSTER, CLIFF_WYRM_RULE, Level.OVERWORLD);
		addSpawn(CLIFF_WYRM, "spawns_cliff_wyrm_end",
				MobCategory.MONSTER, CLIFF_WYRM_RULE, Level.END);

		// Only an overworld entry is added, since DUSKPROWLER_HOWLER_RULE has no withHabitat call.
		addSpawn(DUSKPROWLER_HOWLER, "spawns_duskprowler_howler",
				MobCategory.MONSTER, DUSKPROWLER_HOWLER_RULE, Level.OVERWORLD);

		// The biome tag only offers candidate biomes; the placement predicate still rejects
		// positions near avoided structures.
		addSpawn(SUNMASK_RAIDER, "spawns_sunmask_raider",
				MobCategory.MONSTER, SUNMASK_RAIDER_RULE, Level.OVERWORLD);
		addSpawn(SUNMASK_RAIDER, "spawns_sunmask_raider_nether",
				MobCategory.MONSTER, SUNMASK_RAIDER_RULE, Level.NETHER);

		// The overworld call needs rule.habitat(OVERWORLD) to be non-null even though the base
		// rule has an empty ground list, otherwise init() would throw here.
		addSpawn(CRAGLING, "spawns_cragling",
				MobCategory.MONSTER, CRAGLING_RULE, Level.OVERWORLD);
		addSpawn(CRAGLING, "spawns_cragling_nether",
				MobCategory.MONSTER, CRAGLING_RULE, Level.NETHER);

		// These hooks run after the spawn entries and before the event listeners below; each
		// belongs to one creature's feature set.
		MoonEffects.init();
		SunblockEffect.init();
		SunsBlessing.init();
		SunChieftainTradeMenu.init();
		BlessingPowers.init();
		PoisonResistance.init();

		// Animals and villagers flee cliff wyrms.
		ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
			// ENTITY_LOAD fires each time an entity object is loaded into a server level, so every
			// loaded animal or villager instance gets its own avoid goal. Both branches use
			// priority 3.
			if (entity instanceof Animal animal) {
				((MobAccessor) animal).selvitec$getGoalSelector().addGoal(3,
						new AvoidEntityGoal<>(animal, CliffWyrmEntity.class, 10f, 1.0, 1.2) {
							/** Tamed pets stand their ground. */
							@Override
							public boolean canUse() {
								// mob is the goal's own entity. The tame check only runs once
								// super.canUse has found a cliff wyrm within 10 blocks; a tamed
								// animal then never starts fleeing, while untamed ones walk away
								// at speed 1.0 and sprint at 1.2 when close.
								return super.canUse() && !(mob instanceof TamableAnimal tamable && tamable.isTame());
							}
						});
			} else if (entity instanceof AbstractVillager villager) {
				((MobAccessor) villager).selvitec$getGoalSelector().addGoal(3,
						new AvoidEntityGoal<>(villager, CliffWyrmEntity.class, 10f, 1.0, 1.2));
			}
		});

		// CreatureTriggers is set up after the flee listener and before the loot conditions;
		// nothing in this method depends on that position.
		CreatureTriggers.init();

		// The creatures' own loot conditions, so their loot tables can name them.
		Registry.register(BuiltInRegistries.LOOT_CONDITION_TYPE, SelvitecMaxMod.id("moon_phase"), MoonPhaseCondition.MAP_CODEC);
		// Loot tables can only parse these condition types after they are registered under these
		// ids, so registration has to happen before loot data is loaded.
		Registry.register(BuiltInRegistries.LOOT_CONDITION_TYPE, SelvitecMaxMod.id("night_form"), NightFormCondition.MAP_CODEC);
		// Registered as a loot condition type the same way as the two above.
		Registry.register(BuiltInRegistries.LOOT_CONDITION_TYPE, SelvitecMaxMod.id("rimefang_has_crystal"), RimefangHasCrystalCondition.MAP_CODEC);

		// The boss bar's common side is registered here; client-only setup is not part of this
		// method.
		CreatureBossBar.registerCommon();

		// The remaining hooks are plain init calls with no arguments or ordering inputs from this
		// method.
		GreataxeSwings.init();

		Freezing.init();
		IceBreaths.init();

		// Creatures within 40 blocks of a respawning player may refill their health.
		ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
			// getEntitiesOfClass first collects candidates from a cube reaching 40 blocks each way
			// from the player's box. The predicate then cuts that down to a 40-block sphere by
			// centre distance. For example, a creature offset (30, 30, 0) is inside the cube but
			// about 42.4 blocks away, so it is skipped.
			for (SelvitecCreature creature : newPlayer.level().getEntitiesOfClass(SelvitecCreature.class,
					newPlayer.getBoundingBox().inflate(40.0), e -> newPlayer.distanceTo(e) <= 40.0)) {
				// Each creature decides for itself whether to heal; those returning false keep
				// their current health.
				if (creature.resetHealthOnPlayerRespawn()) {
					// Health is set straight to the maximum rather than healed in steps, so a
					// creature at 1 of 300 health returns to 300 at once.
					creature.setHealth(creature.getMaxHealth());
				}
			}
		});
	}

	/** Adds a spawn entry in the biomes of the tag, weighted by the rule's habitat for the dimension. */
	private static void addSpawn(EntityType<?> type, String biomeTag, MobCategory category,
								 CreatureSpawnRule rule, ResourceKey<Level> dimension) {
		// Delegates with a null exclusion, so every biome in the tag is eligible.
		addSpawn(type, biomeTag, null, category, rule, dimension);
	}

	/** As above, minus the biomes of the excluded tag when one is given. Nothing is added for a zero weight. */
	private static void addSpawn(EntityType<?> type, String biomeTag, String excludedTag,
								 MobCategory category, CreatureSpawnRule rule,
								 ResourceKey<Level> dimension) {
		// The habitat is chosen by the dimension argument, not by the biome tag, so a tag and a
		// dimension passed together must belong to the same rule habitat.
		CreatureSpawnRule.Habitat habitat = rule.habitat(dimension);
		// A missing habitat is a setup error in this class, so it fails loudly during init rather
		// than silently adding no spawn.
		if (habitat == null) {
			// The message names the type, the dimension id and the tag, so the failing addSpawn
			// call can be identified from it.
			throw new IllegalStateException(type + " has no habitat in "
					+ String.valueOf(dimension.identifier()) + " for " + biomeTag);
		}
		// A weight of zero or less adds no spawn entry, so a habitat can stay present (avoiding
		// the exception above) while turning off biome spawning in that dimension.
		if (habitat.weight() > 0) {
			// Both tag names go through SelvitecMaxMod.id, so they always name tags in the mod's own
			// namespace, such as selvitec:spawns_gemback.
			TagKey<Biome> tag = TagKey.create(Registries.BIOME, SelvitecMaxMod.id(biomeTag));
			// BiomeSelectors.tag matches biomes in the tag; the predicate is built up step by step
			// so the exclusion can be added only when needed.
			java.util.function.Predicate<BiomeSelectionContext> where = BiomeSelectors.tag(tag);
			// When an excluded tag is given, a biome must be in the main tag and not in the
			// excluded one. For the overworld gemback, a biome tagged in both spawns_gemback and
			// gemback_avoids gets no entry.
			if (excludedTag != null) {
				where = where.and(BiomeSelectors.tag(
						TagKey.create(Registries.BIOME, SelvitecMaxMod.id(excludedTag))).negate());
			}
			// Weight comes from the habitat, while group sizes come from the rule itself. Habitats
			// in different dimensions therefore share the same minimum and maximum group size, for
			// example 2 to 4 for the glimmerwisp.
			BiomeModifications.addSpawn(where, category, type,
					habitat.weight(), rule.minGroup(), rule.maxGroup());
		}
	}

	/** Registers the entity type under the mod's id for {@code name}. */
	private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
		// The same key is used to build the type and to register it, so the type's own key and its
		// registry entry always match.
		ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, SelvitecMaxMod.id(name));
		// Builder settings such as size, tracking range and spawn placement are fixed into the
		// type here; changing the builder afterwards does not affect it.
		EntityType<T> type = builder.build(key);
		Registry.register(BuiltInRegistries.ENTITY_TYPE, key, type);
		// The registered instance is returned so the static field holds the very object stored in
		// the registry.
		return type;
	}
}

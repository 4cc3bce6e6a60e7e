/*
 * Registers all of the mod's blocks as static holders in one block register under the "selvitec"
 * namespace, and builds block items for a few of them. When the class loads, BLOCKS is created
 * first. Each holder field then calls registerBlock or registerFluidBlock with a name constant
 * from ArcanaRegistry and a constructor reference. Later, registerItemBlocks is called with an
 * item registry helper. It reads six of these holders through get(), wraps each block in an item,
 * keeps the item in a public static field and registers it under the same name as its block.
 */
package com.selvitec.arcana.block;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.block.circuits.ManaCircuitBlock;
import com.selvitec.arcana.block.circuits.ManaCircuitMagitechBlock;
import com.selvitec.arcana.block.itemblock.ArcaneCircleBlockItem;
import com.selvitec.arcana.block.itemblock.ArcaneCircleProjectorBlockItem;
import com.selvitec.arcana.block.itemblock.FogProjectorBlockItem;
import com.selvitec.arcana.block.itemblock.ManaCircuitBlockItem;
import com.selvitec.arcana.block.spells.ArcaneCircle;
import com.selvitec.arcana.block.spells.SpellCloth;
import com.selvitec.arcana.block.spells.boundary.AlarmBoundaryArcaneCircle;
import com.selvitec.arcana.block.spells.boundary.DisplacementBoundaryArcaneCircle;
import com.selvitec.arcana.block.spells.boundary.DrainLifeBoundaryArcaneCircle;
import com.selvitec.arcana.block.spells.boundary.GravityBoundaryArcaneCircle;
import com.selvitec.arcana.block.spells.boundary.InvisibleBarrierBlock;
import com.selvitec.arcana.block.spells.boundary.RaiseEnclosureBoundaryArcaneCircle;
import com.selvitec.arcana.block.spells.boundary.TangibleBoundaryArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.AscensionArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.EquivalentDisplacementArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.MentalDisplacementArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.OrderedDisplacementArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.ProjectileDisplacementArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.ProtectiveDisplacementArcaneCircle;
import com.selvitec.arcana.block.spells.displacement.ScryingArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.AlchemicalExchangeArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.CatalystExchangeArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.ChronalExchangeArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.ContractArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.DamageExchangeArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.DurabilityExchangeArcaneCircle;
import com.selvitec.arcana.block.spells.exchange.ImmunityExchangeArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.BindingEyesArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.BlackFlameEyesArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.ClairvoyanceEyesArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.DeathCollectionEyesArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.FaySightEyesArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.InsightEyesArcaneCircle;
import com.selvitec.arcana.block.spells.eyes.ReversionEyesArcaneCircle;
import com.selvitec.arcana.block.spells.familiar.ButterflyEffectArcaneCircle;
import com.selvitec.arcana.block.spells.familiar.FamiliarsGardenArcaneCircle;
import com.selvitec.arcana.block.spells.familiar.PossessEntityArcaneCircle;
import com.selvitec.arcana.block.spells.familiar.RecallFamiliarArcaneCircle;
import com.selvitec.arcana.block.spells.familiar.SummonFamiliarArcaneCircle;
import com.selvitec.arcana.block.spells.familiar.SwapFamiliarArcaneCircle;
import com.selvitec.arcana.block.spells.mystic.BorrowedAuthorityArcaneCircle;
import com.selvitec.arcana.block.spells.mystic.ChaliceOfDawnArcaneCircle;
import com.selvitec.arcana.block.spells.mystic.DamageReplicationArcaneCircle;
import com.selvitec.arcana.block.spells.mystic.MysticStaffArcaneCircle;
import com.selvitec.arcana.block.spells.mystic.SevenfoldBloomArcaneCircle;
import com.selvitec.arcana.block.spells.mystic.SpatialDisorientationArcaneCircle;
import com.selvitec.arcana.block.spells.projection.HoardGateArcaneCircle;
import com.selvitec.arcana.block.spells.projection.InnerRealmArcaneCircle;
import com.selvitec.arcana.block.spells.projection.PowerConsolidationArcaneCircle;
import com.selvitec.arcana.block.spells.projection.ProjectionArcaneCircle;
import com.selvitec.arcana.block.spells.projection.ProximityProjectionArcaneCircle;
import com.selvitec.arcana.block.spells.projection.StrengtheningArcaneCircle;
import com.selvitec.arcana.block.spells.projection.WeaponShooterArcaneCircle;
import com.selvitec.arcana.block.spells.secret.BindingVowArcaneCircle;
import com.selvitec.arcana.block.spells.secret.HexBoltArcaneCircle;
import com.selvitec.arcana.block.spells.secret.LightDownpourArcaneCircle;
import com.selvitec.arcana.block.spells.secret.PresenceConcealmentArcaneCircle;
import com.selvitec.arcana.block.spells.secret.ProbabilityAlterArcaneCircle;
import com.selvitec.arcana.block.spells.secret.RetributionArcaneCircle;
import com.selvitec.arcana.block.spells.secret.SelectiveDisplacementArcaneCircle;
import com.selvitec.arcana.fluids.MurkyWaterBlock;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.selvitec.arcana.platform.registry.RegisterEvent;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Every member is static and there are no instances, so all registration state lives in the class
 * itself and is shared by every caller.
 */
public class ModBlocks {
    /**
     * Every holder below is created by a static field initializer, so blocks are added to this
     * register in declaration order and only once this class has been loaded. The "selvitec"
     * namespace must stay the same as the one used in registerItemBlocks, or the items will sit
     * under a different namespace from their blocks.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.createBlocks("selvitec");

    /**
     * T is inferred from the supplier, so registerBlock(name, FogProjector::new) returns a
     * DeferredHolder<Block, FogProjector>, and registerItemBlocks can call
     * spellClothBlock.get().createItemBlock() with no cast. Java runs static initializers in text
     * order, so this only works because BLOCKS is declared above every holder field; if a holder
     * moved above BLOCKS, this call would see BLOCKS as null and class loading would fail.
     */
    public static <T extends Block> DeferredHolder<Block, T> registerBlock(String name, Supplier<T> sup) {
        // The supplier is passed on as it is, not as a built block, so this line constructs no
        // block; when the supplier is called is up to DeferredRegister.
        return BLOCKS.register(name, sup);
    }

    /**
     * This has the same body as registerBlock. In this class only murkyWaterBlock goes through it, so a
     * change made here affects that block alone.
     */
    public static <T extends Block> DeferredHolder<Block, T> registerFluidBlock(String name, Supplier<T> sup) {
        // Uses the same BLOCKS register as registerBlock, so murky water ends up in the same
        // namespace and register as every other block here.
        return BLOCKS.register(name, sup);
    }

    /**
     * Each holder sits in a static final field, so the holder object never changes; the block
     * itself is reached through get(), as registerItemBlocks does with this projector when it
     * builds ArcaneCircleProjectorBlockItem.
     */
    public static final DeferredHolder<Block, ArcaneCircleProjector> projector = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTOR, ArcaneCircleProjector::new);

    /**
     * BLOCK_FOG_PROJECTOR names both this block and, in registerItemBlocks, its item, so changing
     * the constant moves both together.
     */
    public static final DeferredHolder<Block, FogProjector> fogProjector = registerBlock(ArcanaRegistry.BLOCK_FOG_PROJECTOR, FogProjector::new);

    /**
     * Unlike the other five blocks that get items, SpellCloth makes its own item through
     * createItemBlock in registerItemBlocks rather than being wrapped by a separate item class.
     */
    public static final DeferredHolder<Block, SpellCloth> spellClothBlock = registerBlock(ArcanaRegistry.BLOCK_SPELL_CLOTH, SpellCloth::new);

    public static final DeferredHolder<Block, BlackFireBlock> blackFireBlock = registerBlock(ArcanaRegistry.BLOCK_BLACK_FIRE, BlackFireBlock::new);

    /**
     * registerItemBlocks reads this holder by the field name arcane_circle, so renaming the field
     * means changing the call to ArcaneCircleBlockItem as well.
     */
    public static final DeferredHolder<Block, ArcaneCircle> arcane_circle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE, ArcaneCircle::new);

    /**
     * This block and the magitech one below are separate block types, but registerItemBlocks uses
     * ManaCircuitBlockItem as the item class for both.
     */
    public static final DeferredHolder<Block, ManaCircuitBlock> manaCircuitBlock = registerBlock(ArcanaRegistry.BLOCK_MANA_CIRCUIT, ManaCircuitBlock::new);

    public static final DeferredHolder<Block, ManaCircuitMagitechBlock> manaCircuitMagitechBlock = registerBlock(ArcanaRegistry.BLOCK_MANA_CIRCUIT_MAGITECH, ManaCircuitMagitechBlock::new);

    public static final DeferredHolder<Block, InvisibleBarrierBlock> invisibleBarrierBlock = registerBlock(ArcanaRegistry.BLOCK_INVISIBLE_BARRIER_BLOCK, InvisibleBarrierBlock::new);

    /**
     * The block registered under BLOCK_MURKY_WATER. It goes through registerFluidBlock and gets no
     * item in registerItemBlocks.
     */
    public static final DeferredHolder<Block, MurkyWaterBlock> murkyWaterBlock = registerFluidBlock(ArcanaRegistry.BLOCK_MURKY_WATER, MurkyWaterBlock::new);

    //Arcane Circle Barrier Spells
    public static final DeferredHolder<Block, AlarmBoundaryArcaneCircle> alarmBoundaryArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ALARM_BARRIER, AlarmBoundaryArcaneCircle::new);
    /**
     * In this group the class names say Boundary but the ArcanaRegistry keys say BARRIER, so
     * searching for a block by its key needs the BARRIER form.
     */
    public static final DeferredHolder<Block, DrainLifeBoundaryArcaneCircle> drainLifeBoundaryArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DRAIN_LIFE_BARRIER, DrainLifeBoundaryArcaneCircle::new);
    /**
     * Each field's generic type must match the class of its constructor reference; if the field
     * type is changed to another circle class without changing the reference, the line no longer
     * compiles.
     */
    public static final DeferredHolder<Block, TangibleBoundaryArcaneCircle> tangibleBoundaryArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_TANGIBLE_BARRIER, TangibleBoundaryArcaneCircle::new);
    public static final DeferredHolder<Block, GravityBoundaryArcaneCircle> gravityBoundaryArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_GRAVITY_BARRIER, GravityBoundaryArcaneCircle::new);
    /**
     * This class is imported from the boundary package and is a different block from the circles
     * in the displacement group below, which come from the displacement package.
     */
    public static final DeferredHolder<Block, DisplacementBoundaryArcaneCircle> displacementBoundaryArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DISPLACEMENT_BARRIER, DisplacementBoundaryArcaneCircle::new);
    /**
     * This key, unlike the others in the group, has no BARRIER part, so a search for the group by
     * that suffix misses this block.
     */
    public static final DeferredHolder<Block, RaiseEnclosureBoundaryArcaneCircle> raiseEnclosureBoundaryArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_RAISE_ENCLOSURE, RaiseEnclosureBoundaryArcaneCircle::new);

    //Arcane Circle Projection Spells
    public static final DeferredHolder<Block, ProjectionArcaneCircle> projectionArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTION, ProjectionArcaneCircle::new);
    /**
     * Every class in this group is imported from the spells.projection package, so the heading
     * comment above and the package agree for each holder here.
     */
    public static final DeferredHolder<Block, WeaponShooterArcaneCircle> weaponShooterArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_WEAPON_SHOOTER, WeaponShooterArcaneCircle::new);
    public static final DeferredHolder<Block, StrengtheningArcaneCircle> strengtheningArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_STRENGTHENING, StrengtheningArcaneCircle::new);
    public static final DeferredHolder<Block, ProximityProjectionArcaneCircle> proximityProjectionArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROXIMITY_PROJECTION, ProximityProjectionArcaneCircle::new);
    public static final DeferredHolder<Block, InnerRealmArcaneCircle> innerRealmArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_INNER_REALM, InnerRealmArcaneCircle::new);
    public static final DeferredHolder<Block, PowerConsolidationArcaneCircle> powerConsolidationArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_POWER_CONSOLIDATION, PowerConsolidationArcaneCircle::new);
    public static final DeferredHolder<Block, HoardGateArcaneCircle> hoardGateArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_HOARD_GATE, HoardGateArcaneCircle::new);

    //Arcane Circle Displacement Spells
    public static final DeferredHolder<Block, ProjectileDisplacementArcaneCircle> projectileDisplacementArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTILE_DISPLACEMENT, ProjectileDisplacementArcaneCircle::new);
    /**
     * Each spell circle holder from here to the end of the block list is read nowhere else in this
     * class, so a rename of one of these fields only touches its own line here.
     */
    public static final DeferredHolder<Block, AscensionArcaneCircle> ascensionArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ASCENSION, AscensionArcaneCircle::new);
    public static final DeferredHolder<Block, OrderedDisplacementArcaneCircle> orderedDisplacementArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ORDERED_DISPLACEMENT, OrderedDisplacementArcaneCircle::new);
    public static final DeferredHolder<Block, EquivalentDisplacementArcaneCircle> equivalentDisplacementArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_EQUIVALENT_DISPLACEMENT, EquivalentDisplacementArcaneCircle::new);
    public static final DeferredHolder<Block, MentalDisplacementArcaneCircle> mentalDisplacementArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_MENTAL_DISPLACEMENT, MentalDisplacementArcaneCircle::new);
    public static final DeferredHolder<Block, ProtectiveDisplacementArcaneCircle> protectiveDisplacementArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROTECTIVE_DISPLACEMENT, ProtectiveDisplacementArcaneCircle::new);
    /**
     * ScryingArcaneCircle is imported from the displacement package, matching this group, although
     * neither its name nor its key mentions displacement.
     */
    public static final DeferredHolder<Block, ScryingArcaneCircle> scryingArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SCRYING, ScryingArcaneCircle::new);

    //Arcane Circle Exchange Spells
    public static final DeferredHolder<Block, CatalystExchangeArcaneCircle> catalystExchangeArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CATALYST_EXCHANGE, CatalystExchangeArcaneCircle::new);
    /**
     * All classes in this group come from the exchange package; the contract circle at the end
     * belongs here by package though its name has no Exchange.
     */
    public static final DeferredHolder<Block, DurabilityExchangeArcaneCircle> durabilityExchangeArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DURABILITY_EXCHANGE, DurabilityExchangeArcaneCircle::new);
    public static final DeferredHolder<Block, DamageExchangeArcaneCircle> damageExchangeArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DAMAGE_EXCHANGE, DamageExchangeArcaneCircle::new);
    public static final DeferredHolder<Block, ChronalExchangeArcaneCircle> chronalExchangeArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CHRONAL_EXCHANGE, ChronalExchangeArcaneCircle::new);
    public static final DeferredHolder<Block, AlchemicalExchangeArcaneCircle> alchemicalExchangeArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_ALCHEMICAL_EXCHANGE, AlchemicalExchangeArcaneCircle::new);
    public static final DeferredHolder<Block, ImmunityExchangeArcaneCircle> immunityExchangeArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_IMMUNITY_EXCHANGE, ImmunityExchangeArcaneCircle::new);
    public static final DeferredHolder<Block, ContractArcaneCircle> contractArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CONTRACT, ContractArcaneCircle::new);

    //Arcane Circle Mystic Spells
    public static final DeferredHolder<Block, MysticStaffArcaneCircle> mysticStaffArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_MYSTIC_STAFF, MysticStaffArcaneCircle::new);
    /**
     * mysticStaffArcaneCircle just above belongs to the mystic group and is unrelated to
     * mysticEyesArcaneCircle in the eyes group further down, although the two names are close.
     */
    public static final DeferredHolder<Block, BorrowedAuthorityArcaneCircle> borrowedAuthorityArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BORROWED_AUTHORITY, BorrowedAuthorityArcaneCircle::new);
    public static final DeferredHolder<Block, SevenfoldBloomArcaneCircle> sevenfoldBloomArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SEVENFOLD_BLOOM, SevenfoldBloomArcaneCircle::new);
    public static final DeferredHolder<Block, DamageReplicationArcaneCircle> damageReplicationArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DAMAGE_REPLICATION, DamageReplicationArcaneCircle::new);
    public static final DeferredHolder<Block, SpatialDisorientationArcaneCircle> spatialDisorientationArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SPATIAL_DISORIENTATION, SpatialDisorientationArcaneCircle::new);
    /**
     * The chalice of dawn circle ends the mystic group; like the others here, its key follows the
     * BLOCK_ARCANE_CIRCLE_ prefix plus the spell name.
     */
    public static final DeferredHolder<Block, ChaliceOfDawnArcaneCircle> chaliceOfDawnArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_CHALICE_OF_DAWN, ChaliceOfDawnArcaneCircle::new);

    //Arcane Circle Eyes Spells
    public static final DeferredHolder<Block, BindingEyesArcaneCircle> mysticEyesArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_MYSTIC_EYES, BindingEyesArcaneCircle::new);
    /**
     * The holder just above is called mysticEyesArcaneCircle and keyed
     * BLOCK_ARCANE_CIRCLE_MYSTIC_EYES, yet it builds BindingEyesArcaneCircle; look that block up
     * by field or key, not by class name.
     */
    public static final DeferredHolder<Block, ReversionEyesArcaneCircle> reversionEyesArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_REVERSION_EYES, ReversionEyesArcaneCircle::new);
    /**
     * The field and key both say prediction, while the block class is
     * ClairvoyanceEyesArcaneCircle; a search for clairvoyance finds only the import and this
     * constructor reference.
     */
    public static final DeferredHolder<Block, ClairvoyanceEyesArcaneCircle> predictionArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PREDICTION, ClairvoyanceEyesArcaneCircle::new);
    /**
     * For death collection, black flame and fay sight, both the field name and the key leave out
     * the Eyes that the class name carries.
     */
    public static final DeferredHolder<Block, DeathCollectionEyesArcaneCircle> deathCollectionArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_DEATH_COLLECTION, DeathCollectionEyesArcaneCircle::new);
    /**
     * This eyes circle is a different block from blackFireBlock near the top, which has its own
     * key BLOCK_BLACK_FIRE and its own class.
     */
    public static final DeferredHolder<Block, BlackFlameEyesArcaneCircle> blackFlameArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BLACK_FLAME, BlackFlameEyesArcaneCircle::new);
    public static final DeferredHolder<Block, FaySightEyesArcaneCircle> faySightArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_FAY_SIGHT, FaySightEyesArcaneCircle::new);
    /**
     * The field keeps Eyes in its name, but the key BLOCK_ARCANE_CIRCLE_INSIGHT does not.
     */
    public static final DeferredHolder<Block, InsightEyesArcaneCircle> insightEyesArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_INSIGHT, InsightEyesArcaneCircle::new);

    //Arcane Circle Familiar Spells
    public static final DeferredHolder<Block, SummonFamiliarArcaneCircle> summonFamiliarArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SUMMON_FAMILIAR, SummonFamiliarArcaneCircle::new);
    /**
     * Every class in this group is imported from the familiar package, including the possess
     * entity and butterfly effect circles, whose names do not say familiar.
     */
    public static final DeferredHolder<Block, RecallFamiliarArcaneCircle> recallFamiliarArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_RECALL_FAMILIAR, RecallFamiliarArcaneCircle::new);
    public static final DeferredHolder<Block, PossessEntityArcaneCircle> possessEntityArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_POSSESS_ENTITY, PossessEntityArcaneCircle::new);
    public static final DeferredHolder<Block, SwapFamiliarArcaneCircle> swapFamiliarArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SWAP_FAMILIAR, SwapFamiliarArcaneCircle::new);
    public static final DeferredHolder<Block, FamiliarsGardenArcaneCircle> familiarsGardenArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_FAMILIARS_GARDEN, FamiliarsGardenArcaneCircle::new);
    public static final DeferredHolder<Block, ButterflyEffectArcaneCircle> butterflyEffectArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BUTTERFLY_EFFECT, ButterflyEffectArcaneCircle::new);

    //Arcane Circle Secret Spells
    public static final DeferredHolder<Block, RetributionArcaneCircle> retributionArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_RETRIBUTION, RetributionArcaneCircle::new);
    public static final DeferredHolder<Block, PresenceConcealmentArcaneCircle> presenceConcealmentArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PRESENCE_CONCEALMENT, PresenceConcealmentArcaneCircle::new);
    public static final DeferredHolder<Block, HexBoltArcaneCircle> hexBoltArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_HEX_BOLT, HexBoltArcaneCircle::new);
    public static final DeferredHolder<Block, LightDownpourArcaneCircle> lightDownpourArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_LIGHT_DOWNPOUR, LightDownpourArcaneCircle::new);
    public static final DeferredHolder<Block, BindingVowArcaneCircle> bindingVowArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_BINDING_VOW, BindingVowArcaneCircle::new);
    public static final DeferredHolder<Block, ProbabilityAlterArcaneCircle> probabilityAlterArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROBABILITY_ALTER, ProbabilityAlterArcaneCircle::new);
    /**
     * Despite its name, this class is imported from the secret package, not the displacement
     * package, and its holder sits in the secret group.
     */
    public static final DeferredHolder<Block, SelectiveDisplacementArcaneCircle> selectiveDisplacementArcaneCircle = registerBlock(ArcanaRegistry.BLOCK_ARCANE_CIRCLE_SELECTIVE_DISPLACEMENT, SelectiveDisplacementArcaneCircle::new);



    /**
     * These item fields are public, static and not final: each stays null until registerItemBlocks
     * assigns it, and calling that method again replaces them with new item objects.
     */
    public static BlockItem arcaneCircleProjectorBlockItem;
    /**
     * Typed as BlockItem because it holds whatever SpellCloth.createItemBlock returns; its
     * concrete class is decided by SpellCloth.
     */
    public static BlockItem spellClothBlockItem;
    public static BlockItem fogProjectorBlockItem;
    public static BlockItem manaCircuitBlockItem;
    /**
     * Holds a ManaCircuitBlockItem, the same item class as manaCircuitBlockItem, but built around
     * the magitech block and name.
     */
    public static BlockItem manaCircuitMagitechBlockItem;
    /**
     * Holds the item for the base arcane_circle block only; no item field exists here for any
     * spell circle.
     */
    public static BlockItem arcaneCircleBlockItem;
    /**
     * Each item wraps the block instance its holder returns, so this method must run only after
     * the blocks above are registered. Only six blocks get an item here: the spell circles, black
     * fire, the invisible barrier and murky water get none from this method. The names used here
     * match the block names, so an item and its block share one path under "selvitec".
     */
    public static void registerItemBlocks(RegisterEvent.RegisterHelper<Item> registry) {
        // The field is assigned before register is called, so it already refers to this item even
        // if the register call that follows fails.
        arcaneCircleProjectorBlockItem = new ArcaneCircleProjectorBlockItem(projector.get(), ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTOR);
        // fromNamespaceAndPath uses the constant as the path, so each name constant used here must
        // be a valid identifier path or the call throws.
        registry.register(Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_ARCANE_CIRCLE_PROJECTOR), arcaneCircleProjectorBlockItem);

        // createItemBlock takes no name argument, unlike the item constructors around it, so the
        // name is given only in the register call below.
        spellClothBlockItem = spellClothBlock.get().createItemBlock();
        // Registered under BLOCK_SPELL_CLOTH, the same constant that named the block, so item and
        // block share one identifier.
        registry.register(Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_SPELL_CLOTH), spellClothBlockItem);

        // Same pattern as the projector: the block from the holder and its name constant go to the
        // item constructor, and that constant then becomes the registry path.
        fogProjectorBlockItem = new FogProjectorBlockItem(fogProjector.get(), ArcanaRegistry.BLOCK_FOG_PROJECTOR);
        registry.register(Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_FOG_PROJECTOR), fogProjectorBlockItem);

        // ManaCircuitBlockItem serves both circuit blocks; only the block and name arguments
        // differ, so each call builds its own item object.
        manaCircuitBlockItem = new ManaCircuitBlockItem(manaCircuitBlock.get(), ArcanaRegistry.BLOCK_MANA_CIRCUIT);
        registry.register(Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_MANA_CIRCUIT), manaCircuitBlockItem);

        // A second ManaCircuitBlockItem, wrapping manaCircuitMagitechBlock.get() and using
        // BLOCK_MANA_CIRCUIT_MAGITECH as both its name argument and its path.
        manaCircuitMagitechBlockItem = new ManaCircuitBlockItem(manaCircuitMagitechBlock.get(), ArcanaRegistry.BLOCK_MANA_CIRCUIT_MAGITECH);
        registry.register(Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_MANA_CIRCUIT_MAGITECH), manaCircuitMagitechBlockItem);

        // Wraps only the base arcane_circle block; this is the last item built here, and none of
        // the spell circle holders are read in this method.
        arcaneCircleBlockItem = new ArcaneCircleBlockItem(arcane_circle.get(), ArcanaRegistry.BLOCK_ARCANE_CIRCLE);
        // Registered last under BLOCK_ARCANE_CIRCLE; this key is a prefix of every spell circle
        // key, but only this block gets an item under it.
        registry.register(Identifier.fromNamespaceAndPath("selvitec", ArcanaRegistry.BLOCK_ARCANE_CIRCLE), arcaneCircleBlockItem);
    }
}

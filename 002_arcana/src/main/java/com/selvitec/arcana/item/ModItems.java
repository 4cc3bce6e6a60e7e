/*
 * Declares the mod's item holders and hands each holder's factory to one item register as soon as
 * the class initializes, so the holders exist before their items do. Every factory goes through
 * registerItem, which keeps the item's registry name pushed on ItemBase while the item is being
 * constructed and pops it afterwards. Calling init is enough to trigger that initialization; the
 * items themselves are built only when the register runs the factories. The register hook then
 * lets the jousting object register its own items and fills catalystMap from the seven powdered
 * catalyst holders, which needs those items to have been built already.
 */
package com.selvitec.arcana.item;

import com.selvitec.arcana.ArcanaRegistry;
import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.fluids.ModFluids;
import com.selvitec.arcana.item.attunedgems.AttunedDiamond;
import com.selvitec.arcana.item.attunedgems.AttunedEmerald;
import com.selvitec.arcana.item.attunedgems.Attuner;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.item.catalysts.PowderedDiamond;
import com.selvitec.arcana.item.catalysts.PowderedEmerald;
import com.selvitec.arcana.item.catalysts.PowderedEnder;
import com.selvitec.arcana.item.catalysts.PowderedEye;
import com.selvitec.arcana.item.catalysts.PowderedGold;
import com.selvitec.arcana.item.catalysts.PowderedIron;
import com.selvitec.arcana.item.catalysts.PowderedQuartz;
import com.selvitec.arcana.item.kingsbrand.Kingsbrand;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.item.mistmother.Mistmother;
import com.selvitec.arcana.item.pactbreaker.Pactbreaker;
import com.selvitec.arcana.item.playwright.Playwright;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.item.sage.StaffSage;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.item.scroll_case.ScrollCaseFirstArt;
import com.selvitec.arcana.item.spells.boundary.AlarmBoundarySpellScroll;
import com.selvitec.arcana.item.spells.boundary.DisplacementBoundarySpellScroll;
import com.selvitec.arcana.item.spells.boundary.DrainLifeBoundarySpellScroll;
import com.selvitec.arcana.item.spells.boundary.GravityBoundarySpellScroll;
import com.selvitec.arcana.item.spells.boundary.RaiseEnclosureBoundarySpellScroll;
import com.selvitec.arcana.item.spells.boundary.TangibleBoundarySpellScroll;
import com.selvitec.arcana.item.spells.displacement.AscensionSpellScroll;
import com.selvitec.arcana.item.spells.displacement.MentalDisplacementSpellScroll;
import com.selvitec.arcana.item.spells.displacement.ProjectileDisplacementSpellScroll;
import com.selvitec.arcana.item.spells.displacement.ProtectiveDisplacementSpellScroll;
import com.selvitec.arcana.item.spells.exchange.DamageExchangeSpellScroll;
import com.selvitec.arcana.item.spells.exchange.ImmunityExchangeSpellScroll;
import com.selvitec.arcana.item.spells.eyes.BindingEyesSpellScroll;
import com.selvitec.arcana.item.spells.eyes.BlackFlameEyesSpellScroll;
import com.selvitec.arcana.item.spells.eyes.ClairvoyanceEyesSpellScroll;
import com.selvitec.arcana.item.spells.eyes.DeathCollectionEyesSpellScroll;
import com.selvitec.arcana.item.spells.eyes.FaySightEyesSpellScroll;
import com.selvitec.arcana.item.spells.eyes.InsightEyesSpellScroll;
import com.selvitec.arcana.item.spells.eyes.ReversionEyesSpellScroll;
import com.selvitec.arcana.item.spells.familiar.ButterflyEffectSpellScroll;
import com.selvitec.arcana.item.spells.familiar.FamiliarsGardenSpellScroll;
import com.selvitec.arcana.item.spells.familiar.PossessEntitySpellScroll;
import com.selvitec.arcana.item.spells.familiar.RecallFamiliarSpellScroll;
import com.selvitec.arcana.item.spells.familiar.SummonFamiliarSpellScroll;
import com.selvitec.arcana.item.spells.familiar.SwapFamiliarSpellScroll;
import com.selvitec.arcana.item.spells.mystic.BorrowedAuthoritySpellScroll;
import com.selvitec.arcana.item.spells.mystic.ChaliceOfDawnSpellScroll;
import com.selvitec.arcana.item.spells.mystic.DamageReplicationSpellScroll;
import com.selvitec.arcana.item.spells.mystic.MysticStaff.MysticStaff;
import com.selvitec.arcana.item.spells.mystic.MysticStaffSpellScroll;
import com.selvitec.arcana.item.spells.mystic.SevenfoldBloomSpellScroll;
import com.selvitec.arcana.item.spells.mystic.SpatialDisorientation.SpatialDisorientationStaff;
import com.selvitec.arcana.item.spells.mystic.SpatialDisorientationSpellScroll;
import com.selvitec.arcana.item.spells.projection.HoardGate.HoardGateGauntlet;
import com.selvitec.arcana.item.spells.projection.HoardGateSpellScroll;
import com.selvitec.arcana.item.spells.projection.InnerRealmSpellScroll;
import com.selvitec.arcana.item.spells.projection.ProjectionSpellScroll;
import com.selvitec.arcana.item.spells.projection.ProximityProjection.ProximityProjectionKeys;
import com.selvitec.arcana.item.spells.projection.ProximityProjectionSpellScroll;
import com.selvitec.arcana.item.spells.projection.StrengtheningSpellScroll;
import com.selvitec.arcana.item.spells.projection.WeaponProjectile.WeaponProjectileBow;
import com.selvitec.arcana.item.spells.projection.WeaponShooterSpellScroll;
import com.selvitec.arcana.item.spells.secret.BindingVowSpellScroll;
import com.selvitec.arcana.item.spells.secret.HexBoltSpellScroll;
import com.selvitec.arcana.item.spells.secret.LightDownpourSpellScroll;
import com.selvitec.arcana.item.spells.secret.PresenceConcealmentSpellScroll;
import com.selvitec.arcana.item.spells.secret.ProbabilityAlterSpellScroll;
import com.selvitec.arcana.item.spells.secret.RetributionSpellScroll;
import com.selvitec.arcana.item.spells.secret.SelectiveDisplacementSpellScroll;
import com.selvitec.arcana.item.spells.secret.fogveil.Fogveil;
import com.selvitec.arcana.item.usurpers_edge.UsurpersEdge;
import com.selvitec.arcana.item.venom.VenomItem;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.selvitec.arcana.platform.registry.RegisterEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Supplier;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Holds the item register created with the id "selvitec", plus one holder per item. The holders exist
 * as soon as the class loads, but their items only exist once the register has run the factories.
 */
public class ModItems {
    /**
     * Maps the name each powdered catalyst reports through getCatalystName to that catalyst item.
     * It starts empty and stays empty until registerCatalysts runs, so a lookup before then
     * returns null from HashMap.get. It is public, mutable and not final, so any code can read it,
     * add to it or replace it.
     */
    public static HashMap<String, PowderedCatalyst> catalystMap = new HashMap<>();
    /**
     * Assigned in the static block before any holder. Every registerItem call reads this field
     * through a method rather than by direct use in an initializer, so the compiler would not
     * reject a reordering. If the assignment moved below the first registerItem call, class
     * initialization would fail with a NullPointerException.
     */
    public static final DeferredRegister<Item> ITEMS;
    /**
     * Like every holder below, this blank final field is assigned exactly once in the static
     * block. The second type argument is the concrete item class, so callers get that class from
     * get without a cast. registerCatalysts relies on this when it adds the powdered holders'
     * results straight to a list of PowderedCatalyst.
     */
    public static final DeferredHolder<Item, SelvitecArcanaGuidebook> guidebook;
    public static final DeferredHolder<Item, SelvitecArcanaFunbook> funbook;
    public static final DeferredHolder<Item, Dagger> dagger;
    public static final DeferredHolder<Item, WeaponProjectileBow> weaponShooterBow;
    public static final DeferredHolder<Item, Kingsbrand> kingsbrand;
    public static final DeferredHolder<Item, UsurpersEdge> usurpers_edge;
    public static final DeferredHolder<Item, Mistmother> mistmother;
    public static final DeferredHolder<Item, Hammer> hammer;
    public static final DeferredHolder<Item, ScrollCase> scroll_case;
    public static final DeferredHolder<Item, Attuner> attuner;
    public static final DeferredHolder<Item, AttunedDiamond> attunedDiamond;
    public static final DeferredHolder<Item, AttunedEmerald> attunedEmerald;
    public static final DeferredHolder<Item, Pestle> pestle;
    public static final DeferredHolder<Item, Fogveil> fogveil;
    public static final DeferredHolder<Item, StaffSage> sageStaff;
    public static final DeferredHolder<Item, Replica> replica;
    public static final DeferredHolder<Item, ScrollCaseFirstArt> scrollCaseFirstArt;
    public static final DeferredHolder<Item, Mortar> mortar;
    public static final DeferredHolder<Item, VenomItem> venom;
    public static final DeferredHolder<Item, Faecake> faecake;
    public static final DeferredHolder<Item, MortarAndPestle> mortarAndPestle;
    public static final DeferredHolder<Item, ProximityProjectionKeys> proximityProjectionKeys;
    /**
     * The only holder typed with a vanilla class. Its factory builds a BucketItem inline instead
     * of going through a mod item class.
     */
    public static final DeferredHolder<Item, BucketItem> murkyBucket;
    public static final DeferredHolder<Item, HoardGateGauntlet> hoardGateGauntlet;
    /**
     * These seven holders, from powderedDiamond down to powderedQuartz, are the only ones
     * registerCatalysts reads. A new catalyst declared here is not found by name unless it is also
     * added to that method's list.
     */
    public static final DeferredHolder<Item, PowderedDiamond> powderedDiamond;
    public static final DeferredHolder<Item, PowderedEmerald> powderedEmerald;
    public static final DeferredHolder<Item, PowderedEnder> powderedEnder;
    public static final DeferredHolder<Item, PowderedEye> powderedEye;
    public static final DeferredHolder<Item, PowderedGold> powderedGold;
    public static final DeferredHolder<Item, PowderedIron> powderedIron;
    public static final DeferredHolder<Item, PowderedQuartz> powderedQuartz;
    public static final DeferredHolder<Item, FaeEssence> faeEssence;
    /**
     * The field name and its registry constant say explosion staff, while the class is
     * MysticStaff. Code that wants this item must use explosionStaff, not a name derived from the
     * class. explosionStaffScroll further down follows the same split with MysticStaffSpellScroll.
     */
    public static final DeferredHolder<Item, MysticStaff> explosionStaff;
    public static final DeferredHolder<Item, SpatialDisorientationStaff> spatialStaff;
    public static final DeferredHolder<Item, Pactbreaker> pactbreaker;
    public static final DeferredHolder<Item, DisplacementBoundarySpellScroll> boundaryDisplacementScroll;
    public static final DeferredHolder<Item, AlarmBoundarySpellScroll> boundaryAlarmScroll;
    public static final DeferredHolder<Item, RaiseEnclosureBoundarySpellScroll> boundaryRaiseEnclosureScroll;
    public static final DeferredHolder<Item, TangibleBoundarySpellScroll> boundaryTangibleScroll;
    public static final DeferredHolder<Item, GravityBoundarySpellScroll> boundaryGravityScroll;
    public static final DeferredHolder<Item, DrainLifeBoundarySpellScroll> boundaryDrainLifeScroll;
    public static final DeferredHolder<Item, WeaponShooterSpellScroll> weaponShooterScroll;
    public static final DeferredHolder<Item, ProjectionSpellScroll> projectionScroll;
    public static final DeferredHolder<Item, InnerRealmSpellScroll> innerRealmScroll;
    public static final DeferredHolder<Item, StrengtheningSpellScroll> strengtheningScroll;
    public static final DeferredHolder<Item, HoardGateSpellScroll> hoardGateScroll;
    public static final DeferredHolder<Item, ProximityProjectionSpellScroll> proximityProjectionScroll;
    public static final DeferredHolder<Item, DamageExchangeSpellScroll> damageExchangeScroll;
    public static final DeferredHolder<Item, ImmunityExchangeSpellScroll> immunityExchangeScroll;
    public static final DeferredHolder<Item, ProjectileDisplacementSpellScroll> projectileDisplacementScroll;
    public static final DeferredHolder<Item, ProtectiveDisplacementSpellScroll> protectiveDisplacementScroll;
    public static final DeferredHolder<Item, AscensionSpellScroll> ascensionScroll;
    public static final DeferredHolder<Item, MentalDisplacementSpellScroll> mentalDisplacementScroll;
    public static final DeferredHolder<Item, BindingEyesSpellScroll> bindingEyesScroll;
    public static final DeferredHolder<Item, BlackFlameEyesSpellScroll> blackFlameEyesScroll;
    public static final DeferredHolder<Item, ClairvoyanceEyesSpellScroll> clairvoyanceEyesScroll;
    public static final DeferredHolder<Item, DeathCollectionEyesSpellScroll> deathCollectionEyesScroll;
    public static final DeferredHolder<Item, FaySightEyesSpellScroll> faySightEyesScroll;
    public static final DeferredHolder<Item, ReversionEyesSpellScroll> reversionEyesScroll;
    public static final DeferredHolder<Item, InsightEyesSpellScroll> insightEyesScroll;
    public static final DeferredHolder<Item, FamiliarsGardenSpellScroll> familiarGardenScroll;
    public static final DeferredHolder<Item, PossessEntitySpellScroll> possessEntityScroll;
    public static final DeferredHolder<Item, RecallFamiliarSpellScroll> recallFamiliarScroll;
    public static final DeferredHolder<Item, SummonFamiliarSpellScroll> summonFamiliarScroll;
    public static final DeferredHolder<Item, ButterflyEffectSpellScroll> butterflyEffectScroll;
    public static final DeferredHolder<Item, SwapFamiliarSpellScroll> swapFamiliarScroll;
    public static final DeferredHolder<Item, SpatialDisorientationSpellScroll> spatialDisorientationScroll;
    public static final DeferredHolder<Item, SevenfoldBloomSpellScroll> sevenfoldBloomScroll;
    public static final DeferredHolder<Item, DamageReplicationSpellScroll> damageReplicationScroll;
    public static final DeferredHolder<Item, MysticStaffSpellScroll> explosionStaffScroll;
    public static final DeferredHolder<Item, BorrowedAuthoritySpellScroll> borrowedAuthorityScroll;
    public static final DeferredHolder<Item, ChaliceOfDawnSpellScroll> chaliceOfDawnScroll;
    public static final DeferredHolder<Item, RetributionSpellScroll> retributionScroll;
    public static final DeferredHolder<Item, PresenceConcealmentSpellScroll> presenceConcealmentScroll;
    public static final DeferredHolder<Item, HexBoltSpellScroll> hexBoltScroll;
    public static final DeferredHolder<Item, BindingVowSpellScroll> bindingVowScroll;
    public static final DeferredHolder<Item, LightDownpourSpellScroll> lightDownpourScroll;
    public static final DeferredHolder<Item, ProbabilityAlterSpellScroll> probabilityAlterScroll;
    public static final DeferredHolder<Item, SelectiveDisplacementSpellScroll> selectiveDisplacementScroll;
    public static final DeferredHolder<Item, Matchlock> matchlock;
    public static final DeferredHolder<Item, Playwright> playwright;
    /**
     * Unlike the fields above, this is a plain non-final Item with no holder, so it is never
     * registered through ITEMS.
     */
    public static Item isle_spire;

    /**
     * Wraps a no-argument item factory in the name-taking factory that ITEMS.register expects, and
     * returns the holder the register gives back. The supplier is not called here; it runs only
     * when the register later calls the wrapped factory with the item's registry name.
     */
    private static <T extends Item> DeferredHolder<Item, T> registerItem(String name, Supplier<? extends T> supplier) {
        // The lambda receives the registry name from the register. Any code the item's constructor
        // runs can use that name while it is pushed; the murky bucket factory calls
        // ItemBase.withRegisteredId inside exactly this window.
        return ITEMS.register(name, (registryName) -> {
            // Expose the registry name to the item constructor while it runs
            ItemBase.pushRegistrationId(registryName);

            T item;
            // The try/finally pairs every push with a pop. If a constructor throws, the name is
            // still popped before the exception leaves the factory, so a failed item cannot leave
            // its name pushed on ItemBase.
            try {
                item = supplier.get();
            } finally {
                ItemBase.popRegistrationId();
            }

            // item is definitely assigned here, because the only path that skips the assignment is
            // an exception, and that path leaves through the finally block without reaching this
            // return.
            return item;
        });
    }

    /**
     * Has no body. Calling it only makes the JVM initialize ModItems if it has not done so yet,
     * which runs the static block and so creates ITEMS and queues every factory. A second call
     * does nothing more, because a class is initialized once.
     */
    public static void init() {
    }

    /**
     * Calls get on the seven powdered holders, so it has to run after the register has built their
     * items; before then the holders have no item to return.
     */
    public static void registerCatalysts() {
        // The list order decides which catalyst wins a name clash. put replaces the value under an
        // existing key, so the later entry in this list is the one kept: with diamond at position
        // 0 and eye at position 6, a shared name would end up mapped to powderedEye.
        ArrayList<PowderedCatalyst> powderedCatalysts = new ArrayList<>();
        powderedCatalysts.add(powderedDiamond.get());
        powderedCatalysts.add(powderedEnder.get());
        powderedCatalysts.add(powderedQuartz.get());
        powderedCatalysts.add(powderedGold.get());
        powderedCatalysts.add(powderedIron.get());
        powderedCatalysts.add(powderedEmerald.get());
        powderedCatalysts.add(powderedEye.get());
        Iterator<PowderedCatalyst> iterator = powderedCatalysts.iterator();

        // The map is never cleared. Calling this a second time puts the same names again and
        // replaces their values, while any other keys already in the map are kept.
        while(iterator.hasNext()) {
            PowderedCatalyst powderedCatalyst = iterator.next();
            // The key comes from the item's own getCatalystName, not from the holder's field name
            // or its ArcanaRegistry constant. Lookups in catalystMap must use that reported name.
            catalystMap.put(powderedCatalyst.getCatalystName(), powderedCatalyst);
        }

    }

    /**
     * Item registration hook that receives the register helper. It first passes the helper to the
     * jousting object so that object can register its items, and then fills catalystMap.
     * registerCatalysts does not use the helper; it reads this class's holders, so it only
     * succeeds if their items have been built by the time this hook runs.
     */
    public static void register(RegisterEvent.RegisterHelper<Item> helper) {
        SelvitecArcanaMod.jousting.registerItems(helper);
        registerCatalysts();
    }

    static {
        // Must stay first in this block, since every registerItem call below reads ITEMS.
        ITEMS = DeferredRegister.createItems("selvitec");
        // Each call below records a factory with ITEMS and stores the returned holder. No item
        // constructor runs during class initialization. The registry names come from
        // ArcanaRegistry constants, so renaming an item belongs there and not here.
        guidebook = registerItem(ArcanaRegistry.ITEM_GUIDEBOOK, SelvitecArcanaGuidebook::new);
        funbook = registerItem(ArcanaRegistry.ITEM_FUNBOOK, SelvitecArcanaFunbook::new);
        dagger = registerItem(ArcanaRegistry.ITEM_DAGGER, Dagger::new);
        weaponShooterBow = registerItem(ArcanaRegistry.ITEM_WEAPON_SHOOTER_BOW, WeaponProjectileBow::new);
        kingsbrand = registerItem(ArcanaRegistry.ITEM_KINGSBRAND, Kingsbrand::new);
        usurpers_edge = registerItem(ArcanaRegistry.ITEM_USURPERS_EDGE, UsurpersEdge::new);
        mistmother = registerItem(ArcanaRegistry.ITEM_MISTMOTHER, Mistmother::new);
        hammer = registerItem(ArcanaRegistry.ITEM_HAMMER, Hammer::new);
        scroll_case = registerItem(ArcanaRegistry.ITEM_SCROLL_CASE, ScrollCase::new);
        attuner = registerItem(ArcanaRegistry.ITEM_ATTUNER, Attuner::new);
        attunedDiamond = registerItem(ArcanaRegistry.ITEM_ATTUNED_DIAMOND, AttunedDiamond::new);
        attunedEmerald = registerItem(ArcanaRegistry.ITEM_ATTUNED_EMERALD, AttunedEmerald::new);
        pestle = registerItem(ArcanaRegistry.ITEM_PESTLE, Pestle::new);
        fogveil = registerItem(ArcanaRegistry.ITEM_FOGVEIL, Fogveil::new);
        sageStaff = registerItem(ArcanaRegistry.ITEM_SAGE_STAFF, StaffSage::new);
        replica = registerItem(ArcanaRegistry.ITEM_REPLICA, Replica::new);
        scrollCaseFirstArt = registerItem(ArcanaRegistry.ITEM_SCROLL_CASE_FIRST_ART, ScrollCaseFirstArt::new);
        mortar = registerItem(ArcanaRegistry.ITEM_MORTAR, Mortar::new);
        venom = registerItem(ArcanaRegistry.ITEM_VENOM, VenomItem::new);
        faecake = registerItem(ArcanaRegistry.ITEM_FAECAKE, Faecake::new);
        mortarAndPestle = registerItem(ArcanaRegistry.ITEM_MORTAR_AND_PESTLE, MortarAndPestle::new);
        proximityProjectionKeys = registerItem(ArcanaRegistry.ITEM_PROXIMITY_PROJECTION_KEYS, ProximityProjectionKeys::new);
        // Built inline rather than from a mod class. The lambda reads the fluid from
        // ModFluids.MURKY_STILL only when the factory runs, not when this class loads, so the
        // fluid holder has to be able to supply its fluid by then. The properties pass through
        // ItemBase.withRegisteredId while registerItem has the bucket's registry name pushed. The
        // bucket stacks to one and leaves an empty vanilla bucket as its crafting remainder.
        murkyBucket = registerItem(ArcanaRegistry.ITEM_MURKY_BUCKET, () -> {
            return new BucketItem(ModFluids.MURKY_STILL.get(), ItemBase.withRegisteredId(new Item.Properties()).craftRemainder(Items.BUCKET).stacksTo(1));
        });
        hoardGateGauntlet = registerItem(ArcanaRegistry.ITEM_HOARD_GATE_GAUNTLET, HoardGateGauntlet::new);
        // The powdered items are registered here in a different order from the one
        // registerCatalysts adds them in. Only that second order matters for catalystMap, because
        // it decides which entry a duplicate name keeps.
        powderedDiamond = registerItem(ArcanaRegistry.ITEM_POWDERED_DIAMOND, PowderedDiamond::new);
        powderedEmerald = registerItem(ArcanaRegistry.ITEM_POWDERED_EMERALD, PowderedEmerald::new);
        powderedEnder = registerItem(ArcanaRegistry.ITEM_POWDERED_ENDER, PowderedEnder::new);
        powderedEye = registerItem(ArcanaRegistry.ITEM_POWDERED_EYE, PowderedEye::new);
        powderedGold = registerItem(ArcanaRegistry.ITEM_POWDERED_GOLD, PowderedGold::new);
        powderedIron = registerItem(ArcanaRegistry.ITEM_POWDERED_IRON, PowderedIron::new);
        powderedQuartz = registerItem(ArcanaRegistry.ITEM_POWDERED_QUARTZ, PowderedQuartz::new);
        faeEssence = registerItem(ArcanaRegistry.ITEM_FAE_ESSENCE, FaeEssence::new);
        explosionStaff = registerItem(ArcanaRegistry.ITEM_EXPLOSION_STAFF, MysticStaff::new);
        spatialStaff = registerItem(ArcanaRegistry.ITEM_SPATIAL_STAFF, SpatialDisorientationStaff::new);
        pactbreaker = registerItem(ArcanaRegistry.ITEM_PACTBREAKER, Pactbreaker::new);
        boundaryDisplacementScroll = registerItem(ArcanaRegistry.ITEM_BOUNDARY_DISPLACEMENT_SCROLL, DisplacementBoundarySpellScroll::new);
        boundaryAlarmScroll = registerItem(ArcanaRegistry.ITEM_BOUNDARY_ALARM_SCROLL, AlarmBoundarySpellScroll::new);
        boundaryRaiseEnclosureScroll = registerItem(ArcanaRegistry.ITEM_BOUNDARY_RAISE_ENCLOSURE_SCROLL, RaiseEnclosureBoundarySpellScroll::new);
        boundaryTangibleScroll = registerItem(ArcanaRegistry.ITEM_BOUNDARY_TANGIBLE_SCROLL, TangibleBoundarySpellScroll::new);
        boundaryGravityScroll = registerItem(ArcanaRegistry.ITEM_BOUNDARY_GRAVITY_SCROLL, GravityBoundarySpellScroll::new);
        boundaryDrainLifeScroll = registerItem(ArcanaRegistry.ITEM_BOUNDARY_DRAIN_LIFE_SCROLL, DrainLifeBoundarySpellScroll::new);
        weaponShooterScroll = registerItem(ArcanaRegistry.ITEM_WEAPON_SHOOTER_SCROLL, WeaponShooterSpellScroll::new);
        projectionScroll = registerItem(ArcanaRegistry.ITEM_PROJECTION_SCROLL, ProjectionSpellScroll::new);
        innerRealmScroll = registerItem(ArcanaRegistry.ITEM_INNER_REALM_SCROLL, InnerRealmSpellScroll::new);
        strengtheningScroll = registerItem(ArcanaRegistry.ITEM_STRENGTHENING_SCROLL, StrengtheningSpellScroll::new);
        hoardGateScroll = registerItem(ArcanaRegistry.ITEM_HOARD_GATE_SCROLL, HoardGateSpellScroll::new);
        proximityProjectionScroll = registerItem(ArcanaRegistry.ITEM_PROXIMITY_PROJECTION_SCROLL, ProximityProjectionSpellScroll::new);
        damageExchangeScroll = registerItem(ArcanaRegistry.ITEM_DAMAGE_EXCHANGE_SCROLL, DamageExchangeSpellScroll::new);
        immunityExchangeScroll = registerItem(ArcanaRegistry.ITEM_IMMUNITY_EXCHANGE_SCROLL, ImmunityExchangeSpellScroll::new);
        projectileDisplacementScroll = registerItem(ArcanaRegistry.ITEM_PROJECTILE_DISPLACEMENT_SCROLL, ProjectileDisplacementSpellScroll::new);
        protectiveDisplacementScroll = registerItem(ArcanaRegistry.ITEM_PROTECTIVE_DISPLACEMENT_SCROLL, ProtectiveDisplacementSpellScroll::new);
        ascensionScroll = registerItem(ArcanaRegistry.ITEM_ASCENSION_SCROLL, AscensionSpellScroll::new);
        mentalDisplacementScroll = registerItem(ArcanaRegistry.ITEM_MENTAL_DISPLACEMENT_SCROLL, MentalDisplacementSpellScroll::new);
        bindingEyesScroll = registerItem(ArcanaRegistry.ITEM_BINDING_EYES_SCROLL, BindingEyesSpellScroll::new);
        blackFlameEyesScroll = registerItem(ArcanaRegistry.ITEM_BLACK_FLAME_EYES_SCROLL, BlackFlameEyesSpellScroll::new);
        clairvoyanceEyesScroll = registerItem(ArcanaRegistry.ITEM_CLAIRVOYANCE_EYES_SCROLL, ClairvoyanceEyesSpellScroll::new);
        deathCollectionEyesScroll = registerItem(ArcanaRegistry.ITEM_DEATH_COLLECTION_EYES_SCROLL, DeathCollectionEyesSpellScroll::new);
        faySightEyesScroll = registerItem(ArcanaRegistry.ITEM_FAY_SIGHT_EYES_SCROLL, FaySightEyesSpellScroll::new);
        reversionEyesScroll = registerItem(ArcanaRegistry.ITEM_REVERSION_EYES_SCROLL, ReversionEyesSpellScroll::new);
        insightEyesScroll = registerItem(ArcanaRegistry.ITEM_INSIGHT_EYES_SCROLL, InsightEyesSpellScroll::new);
        familiarGardenScroll = registerItem(ArcanaRegistry.ITEM_FAMILIAR_GARDEN_SCROLL, FamiliarsGardenSpellScroll::new);
        possessEntityScroll = registerItem(ArcanaRegistry.ITEM_POSSESS_ENTITY_SCROLL, PossessEntitySpellScroll::new);
        recallFamiliarScroll = registerItem(ArcanaRegistry.ITEM_RECALL_FAMILIAR_SCROLL, RecallFamiliarSpellScroll::new);
        summonFamiliarScroll = registerItem(ArcanaRegistry.ITEM_SUMMON_FAMILIAR_SCROLL, SummonFamiliarSpellScroll::new);
        butterflyEffectScroll = registerItem(ArcanaRegistry.ITEM_BUTTERFLY_EFFECT_SCROLL, ButterflyEffectSpellScroll::new);
        swapFamiliarScroll = registerItem(ArcanaRegistry.ITEM_SWAP_FAMILIAR_SCROLL, SwapFamiliarSpellScroll::new);
        spatialDisorientationScroll = registerItem(ArcanaRegistry.ITEM_SPATIAL_DISORIENTATION_SCROLL, SpatialDisorientationSpellScroll::new);
        sevenfoldBloomScroll = registerItem(ArcanaRegistry.ITEM_SEVENFOLD_BLOOM_SCROLL, SevenfoldBloomSpellScroll::new);
        damageReplicationScroll = registerItem(ArcanaRegistry.ITEM_DAMAGE_REPLICATION_SCROLL, DamageReplicationSpellScroll::new);
        explosionStaffScroll = registerItem(ArcanaRegistry.ITEM_EXPLOSION_STAFF_SCROLL, MysticStaffSpellScroll::new);
        borrowedAuthorityScroll = registerItem(ArcanaRegistry.ITEM_BORROWED_AUTHORITY_SCROLL, BorrowedAuthoritySpellScroll::new);
        chaliceOfDawnScroll = registerItem(ArcanaRegistry.ITEM_CHALICE_OF_DAWN_SCROLL, ChaliceOfDawnSpellScroll::new);
        retributionScroll = registerItem(ArcanaRegistry.ITEM_RETRIBUTION_SCROLL, RetributionSpellScroll::new);
        presenceConcealmentScroll = registerItem(ArcanaRegistry.ITEM_PRESENCE_CONCEALMENT_SCROLL, PresenceConcealmentSpellScroll::new);
        hexBoltScroll = registerItem(ArcanaRegistry.ITEM_HEX_BOLT_SCROLL, HexBoltSpellScroll::new);
        bindingVowScroll = registerItem(ArcanaRegistry.ITEM_BINDING_VOW_SCROLL, BindingVowSpellScroll::new);
        lightDownpourScroll = registerItem(ArcanaRegistry.ITEM_LIGHT_DOWNPOUR_SCROLL, LightDownpourSpellScroll::new);
        probabilityAlterScroll = registerItem(ArcanaRegistry.ITEM_PROBABILITY_ALTER_SCROLL, ProbabilityAlterSpellScroll::new);
        selectiveDisplacementScroll = registerItem(ArcanaRegistry.ITEM_SELECTIVE_DISPLACEMENT_SCROLL, SelectiveDisplacementSpellScroll::new);
        matchlock = registerItem(ArcanaRegistry.ITEM_MATCHLOCK, Matchlock::new);
        playwright = registerItem(ArcanaRegistry.ITEM_PLAYWRIGHT, Playwright::new);
        // Set explicitly to null, which is also a static field's default, so after initialization
        // it holds no item unless other code assigns one.
        isle_spire = null;
    }
}

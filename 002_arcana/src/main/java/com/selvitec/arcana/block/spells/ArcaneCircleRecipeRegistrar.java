/*
 * Builds the static lookup tables that turn three powdered catalysts into an arcane circle block.
 * init fills three maps. recipes maps each three-name key to a block, needsCloth records a flag
 * per key, and ingredients maps each catalyst name back to its item. Every key comes from
 * makeRecipe. The catalyst names come from static fields set when the class is first loaded, so
 * both loading the class and running init call the ModItems suppliers.
 */
package com.selvitec.arcana.block.spells;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.item.ItemBase;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.catalysts.PowderedCatalyst;
import com.selvitec.arcana.util.UnorderedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ArcaneCircleRecipeRegistrar {
    /**
     * Keyed by the UnorderedList that makeRecipe builds. As with any HashMap, a lookup finds a
     * block only when the probe list matches a stored key under UnorderedList's equals and
     * hashCode. The map is empty until init runs.
     */
    public static HashMap<UnorderedList, BlockBase> recipes = new HashMap<>();
    /**
     * Holds one Boolean per listed key, but not every key in recipes appears here. The power
     * consolidation, ordered and equivalent displacement, scrying, contract, and the catalyst,
     * durability, chronal and alchemical exchange keys have no entry, so get returns null for
     * those nine.
     */
    public static HashMap<UnorderedList, Boolean> needsCloth = new HashMap<>();
    /**
     * Maps the catalyst name used inside recipe keys back to the item that carries it, so a key's
     * strings can be turned back into items. If two catalysts reported the same name, the later
     * put in init would replace the earlier one.
     */
    public static HashMap<String, ItemBase> ingredients = new HashMap<>();

    /**
     * Static initializers run when the class is first loaded, so loading it calls each ModItems
     * supplier. The cast throws ClassCastException if any of these seven items is not a
     * PowderedCatalyst. These names are the only strings recipe keys are built from.
     */
    public static String POWDERED_IRON = ((PowderedCatalyst) ModItems.powderedIron.get()).getCatalystName();
    public static String POWDERED_QUARTZ = ((PowderedCatalyst) ModItems.powderedQuartz.get()).getCatalystName();
    public static String POWDERED_EMERALD = ((PowderedCatalyst) ModItems.powderedEmerald.get()).getCatalystName();
    public static String POWDERED_DIAMOND = ((PowderedCatalyst) ModItems.powderedDiamond.get()).getCatalystName();
    public static String POWDERED_GOLD = ((PowderedCatalyst) ModItems.powderedGold.get()).getCatalystName();
    public static String POWDERED_ENDER = ((PowderedCatalyst) ModItems.powderedEnder.get()).getCatalystName();
    public static String POWDERED_EYE = ((PowderedCatalyst) ModItems.powderedEye.get()).getCatalystName();

    /**
     * Builds 53 recipe keys in eight commented groups, then registers them in the three maps. In
     * every group but the last, a key pairs two copies of one catalyst with a third, and that
     * third may equal the pair. The last group uses three different catalysts per key.
     */
    public static void init() {
        //Boundary
        UnorderedList alarmBoundaryRecipe = makeRecipe(POWDERED_IRON, POWDERED_IRON, POWDERED_QUARTZ);

        UnorderedList drainLifeBoundaryRecipe = makeRecipe(POWDERED_IRON, POWDERED_IRON, POWDERED_EMERALD);

        UnorderedList tangibleBoundaryRecipe = makeRecipe(POWDERED_IRON, POWDERED_IRON, POWDERED_DIAMOND);

        UnorderedList gravityBoundaryRecipe = makeRecipe(POWDERED_IRON, POWDERED_IRON, POWDERED_GOLD);

        UnorderedList displacementBoundaryRecipe = makeRecipe(POWDERED_IRON, POWDERED_IRON, POWDERED_ENDER);

        // When the third catalyst equals the pair, the key simply holds iron three times.
        UnorderedList raiseEnclosureBoundaryRecipe = makeRecipe(POWDERED_IRON, POWDERED_IRON, POWDERED_IRON);

        //Shooting
        UnorderedList projectionRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_QUARTZ);

        // The diamond group uses all seven catalysts as its third slot, so every diamond-diamond-X
        // triple is taken.
        UnorderedList weaponShooterRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_GOLD);

        UnorderedList strengtheningRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_IRON);

        UnorderedList proximityProjectionRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_ENDER);

        UnorderedList innerRealmRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_DIAMOND);

        UnorderedList powerConsolidationRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_EMERALD);

        UnorderedList hoardGateRecipe = makeRecipe(POWDERED_DIAMOND, POWDERED_DIAMOND, POWDERED_EYE);

        //Displacement
        UnorderedList projectileDisplacementRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_DIAMOND);

        // Like the diamond group, the ender group covers all seven third catalysts.
        UnorderedList ascensionRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_GOLD);

        UnorderedList orderedDisplacementRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_ENDER);

        UnorderedList equivalentDisplacementRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_EMERALD);

        UnorderedList mentalDisplacementRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_QUARTZ);

        UnorderedList protectiveDisplacementRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_IRON);

        UnorderedList scryingRecipe = makeRecipe(POWDERED_ENDER, POWDERED_ENDER, POWDERED_EYE);

        //Trade
        UnorderedList catalystExchangeRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_EMERALD);

        // The emerald group also fills all seven third slots, from emerald-emerald-emerald to
        // emerald-emerald-eye.
        UnorderedList durabilityExchangeRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_DIAMOND);

        UnorderedList damageExchangeRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_IRON);

        UnorderedList chronalExchangeRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_QUARTZ);

        UnorderedList alchemicalExchangeRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_GOLD);

        UnorderedList contractRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_ENDER);

        UnorderedList immunityRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_EMERALD, POWDERED_EYE);

        //Propagate
        UnorderedList mysticStaffRecipe = makeRecipe(POWDERED_GOLD, POWDERED_GOLD, POWDERED_DIAMOND);

        // The gold group has six keys. No gold-gold-eye key is defined, so that triple maps to
        // nothing.
        UnorderedList borrowedAuthorityRecipe = makeRecipe(POWDERED_GOLD, POWDERED_GOLD, POWDERED_GOLD);

        UnorderedList sevenfoldBloomRecipe = makeRecipe(POWDERED_GOLD, POWDERED_GOLD, POWDERED_IRON);

        UnorderedList damageReplicationRecipe = makeRecipe(POWDERED_GOLD, POWDERED_GOLD, POWDERED_EMERALD);

        UnorderedList spatialDisorientationRecipe = makeRecipe(POWDERED_GOLD, POWDERED_GOLD, POWDERED_ENDER);

        UnorderedList chaliceOfDawnRecipe = makeRecipe(POWDERED_GOLD, POWDERED_GOLD, POWDERED_QUARTZ);

        //Familiar
        UnorderedList summonFamiliarRecipe = makeRecipe(POWDERED_QUARTZ, POWDERED_QUARTZ, POWDERED_QUARTZ);

        // The quartz group likewise has six keys and no quartz-quartz-eye key.
        UnorderedList recallFamiliarRecipe = makeRecipe(POWDERED_QUARTZ, POWDERED_QUARTZ, POWDERED_ENDER);

        UnorderedList possessEntityRecipe = makeRecipe(POWDERED_QUARTZ, POWDERED_QUARTZ, POWDERED_GOLD);

        UnorderedList swapFamiliarRecipe = makeRecipe(POWDERED_QUARTZ, POWDERED_QUARTZ, POWDERED_EMERALD);

        UnorderedList familiarGardenRecipe = makeRecipe(POWDERED_QUARTZ, POWDERED_QUARTZ, POWDERED_IRON);

        UnorderedList butterflyEffectRecipe = makeRecipe(POWDERED_QUARTZ, POWDERED_QUARTZ, POWDERED_DIAMOND);

        //Knowledge
        UnorderedList predictionRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_QUARTZ);

        // The eye group covers all seven third catalysts, including eye three times.
        UnorderedList mysticEyesRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_GOLD);

        UnorderedList reversionEyesRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_EMERALD);

        UnorderedList deathCollectionRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_IRON);

        UnorderedList blackFlameRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_DIAMOND);

        UnorderedList faySightRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_EYE);

        UnorderedList insightRecipe = makeRecipe(POWDERED_EYE, POWDERED_EYE, POWDERED_ENDER);

        //Unique
        UnorderedList retributionRecipe = makeRecipe(POWDERED_EMERALD, POWDERED_IRON, POWDERED_DIAMOND);

        // None of these seven triples matches another key even when order is ignored. For example,
        // emerald-iron-diamond shares no multiset with any pair-based key, so no put below
        // overwrites an earlier block.
        UnorderedList presenceConcealmentRecipe = makeRecipe(POWDERED_ENDER, POWDERED_IRON, POWDERED_DIAMOND);

        UnorderedList hexBoltRecipe = makeRecipe(POWDERED_GOLD, POWDERED_EMERALD, POWDERED_DIAMOND);

        UnorderedList bindingVowRecipe = makeRecipe(POWDERED_GOLD, POWDERED_EMERALD, POWDERED_IRON);

        UnorderedList lightDownpourRecipe = makeRecipe(POWDERED_GOLD, POWDERED_ENDER, POWDERED_IRON);

        UnorderedList probabilityAlterRecipe = makeRecipe(POWDERED_GOLD, POWDERED_DIAMOND, POWDERED_QUARTZ);

        UnorderedList selectiveDisplacementRecipe = makeRecipe(POWDERED_EYE, POWDERED_ENDER, POWDERED_EMERALD);

        // HashMap.put replaces the value for an equal key. A new recipe equal to an existing one
        // would therefore silently reroute that recipe; the 53 keys here are distinct multisets.
        recipes.put(alarmBoundaryRecipe, ModBlocks.alarmBoundaryArcaneCircle.get());
        recipes.put(drainLifeBoundaryRecipe, ModBlocks.drainLifeBoundaryArcaneCircle.get());
        recipes.put(tangibleBoundaryRecipe, ModBlocks.tangibleBoundaryArcaneCircle.get());
        recipes.put(gravityBoundaryRecipe, ModBlocks.gravityBoundaryArcaneCircle.get());
        recipes.put(displacementBoundaryRecipe, ModBlocks.displacementBoundaryArcaneCircle.get());
        recipes.put(raiseEnclosureBoundaryRecipe, ModBlocks.raiseEnclosureBoundaryArcaneCircle.get());
        recipes.put(projectionRecipe, ModBlocks.projectionArcaneCircle.get());
        recipes.put(weaponShooterRecipe, ModBlocks.weaponShooterArcaneCircle.get());
        recipes.put(strengtheningRecipe, ModBlocks.strengtheningArcaneCircle.get());
        recipes.put(proximityProjectionRecipe, ModBlocks.proximityProjectionArcaneCircle.get());
        recipes.put(innerRealmRecipe, ModBlocks.innerRealmArcaneCircle.get());
        recipes.put(powerConsolidationRecipe, ModBlocks.powerConsolidationArcaneCircle.get());
        recipes.put(hoardGateRecipe, ModBlocks.hoardGateArcaneCircle.get());
        recipes.put(projectileDisplacementRecipe, ModBlocks.projectileDisplacementArcaneCircle.get());
        recipes.put(ascensionRecipe, ModBlocks.ascensionArcaneCircle.get());
        recipes.put(orderedDisplacementRecipe, ModBlocks.orderedDisplacementArcaneCircle.get());
        recipes.put(equivalentDisplacementRecipe, ModBlocks.equivalentDisplacementArcaneCircle.get());
        recipes.put(mentalDisplacementRecipe, ModBlocks.mentalDisplacementArcaneCircle.get());
        recipes.put(protectiveDisplacementRecipe, ModBlocks.protectiveDisplacementArcaneCircle.get());
        recipes.put(scryingRecipe, ModBlocks.scryingArcaneCircle.get());
        recipes.put(catalystExchangeRecipe, ModBlocks.catalystExchangeArcaneCircle.get());
        recipes.put(durabilityExchangeRecipe, ModBlocks.durabilityExchangeArcaneCircle.get());
        recipes.put(damageExchangeRecipe, ModBlocks.damageExchangeArcaneCircle.get());
        recipes.put(chronalExchangeRecipe, ModBlocks.chronalExchangeArcaneCircle.get());
        recipes.put(alchemicalExchangeRecipe, ModBlocks.alchemicalExchangeArcaneCircle.get());
        recipes.put(contractRecipe, ModBlocks.contractArcaneCircle.get());
        recipes.put(immunityRecipe, ModBlocks.immunityExchangeArcaneCircle.get());
        recipes.put(mysticStaffRecipe, ModBlocks.mysticStaffArcaneCircle.get());
        recipes.put(borrowedAuthorityRecipe, ModBlocks.borrowedAuthorityArcaneCircle.get());
        recipes.put(sevenfoldBloomRecipe, ModBlocks.sevenfoldBloomArcaneCircle.get());
        recipes.put(damageReplicationRecipe, ModBlocks.damageReplicationArcaneCircle.get());
        recipes.put(spatialDisorientationRecipe, ModBlocks.spatialDisorientationArcaneCircle.get());
        recipes.put(chaliceOfDawnRecipe, ModBlocks.chaliceOfDawnArcaneCircle.get());
        recipes.put(summonFamiliarRecipe, ModBlocks.summonFamiliarArcaneCircle.get());
        recipes.put(recallFamiliarRecipe, ModBlocks.recallFamiliarArcaneCircle.get());
        recipes.put(possessEntityRecipe, ModBlocks.possessEntityArcaneCircle.get());
        recipes.put(swapFamiliarRecipe, ModBlocks.swapFamiliarArcaneCircle.get());
        recipes.put(familiarGardenRecipe, ModBlocks.familiarsGardenArcaneCircle.get());
        recipes.put(butterflyEffectRecipe, ModBlocks.butterflyEffectArcaneCircle.get());
        recipes.put(mysticEyesRecipe, ModBlocks.mysticEyesArcaneCircle.get());
        recipes.put(predictionRecipe, ModBlocks.predictionArcaneCircle.get());
        recipes.put(deathCollectionRecipe, ModBlocks.deathCollectionArcaneCircle.get());
        recipes.put(blackFlameRecipe, ModBlocks.blackFlameArcaneCircle.get());
        recipes.put(reversionEyesRecipe, ModBlocks.reversionEyesArcaneCircle.get());
        recipes.put(faySightRecipe, ModBlocks.faySightArcaneCircle.get());
        recipes.put(insightRecipe, ModBlocks.insightEyesArcaneCircle.get());
        recipes.put(retributionRecipe, ModBlocks.retributionArcaneCircle.get());
        recipes.put(presenceConcealmentRecipe, ModBlocks.presenceConcealmentArcaneCircle.get());
        recipes.put(hexBoltRecipe, ModBlocks.hexBoltArcaneCircle.get());
        recipes.put(bindingVowRecipe, ModBlocks.bindingVowArcaneCircle.get());
        recipes.put(lightDownpourRecipe, ModBlocks.lightDownpourArcaneCircle.get());
        recipes.put(probabilityAlterRecipe, ModBlocks.probabilityAlterArcaneCircle.get());
        recipes.put(selectiveDisplacementRecipe, ModBlocks.selectiveDisplacementArcaneCircle.get());

        // All six boundary keys are flagged false. Outside that group only ascension, chalice of
        // dawn and probability alter are false, and the other 35 entries are true. Insertion order
        // differs from recipes, which does not matter for a HashMap.
        needsCloth.put(alarmBoundaryRecipe, false);
        needsCloth.put(gravityBoundaryRecipe, false);
        needsCloth.put(drainLifeBoundaryRecipe, false);
        needsCloth.put(displacementBoundaryRecipe, false);
        needsCloth.put(tangibleBoundaryRecipe, false);
        needsCloth.put(raiseEnclosureBoundaryRecipe, false);
        needsCloth.put(projectionRecipe, true);
        needsCloth.put(weaponShooterRecipe, true);
        needsCloth.put(strengtheningRecipe, true);
        needsCloth.put(proximityProjectionRecipe, true);
        needsCloth.put(innerRealmRecipe, true);
        needsCloth.put(hoardGateRecipe, true);
        needsCloth.put(projectileDisplacementRecipe, true);
        needsCloth.put(ascensionRecipe, false);
        needsCloth.put(mentalDisplacementRecipe, true);
        needsCloth.put(protectiveDisplacementRecipe, true);
        needsCloth.put(damageExchangeRecipe, true);
        needsCloth.put(immunityRecipe, true);
        needsCloth.put(mysticStaffRecipe, true);
        needsCloth.put(borrowedAuthorityRecipe, true);
        needsCloth.put(sevenfoldBloomRecipe, true);
        needsCloth.put(damageReplicationRecipe, true);
        needsCloth.put(spatialDisorientationRecipe, true);
        needsCloth.put(chaliceOfDawnRecipe, false);
        needsCloth.put(summonFamiliarRecipe, true);
        needsCloth.put(recallFamiliarRecipe, true);
        needsCloth.put(possessEntityRecipe, true);
        needsCloth.put(swapFamiliarRecipe, true);
        needsCloth.put(familiarGardenRecipe, true);
        needsCloth.put(butterflyEffectRecipe, true);
        needsCloth.put(predictionRecipe, true);
        needsCloth.put(mysticEyesRecipe, true);
        needsCloth.put(reversionEyesRecipe, true);
        needsCloth.put(deathCollectionRecipe, true);
        needsCloth.put(blackFlameRecipe, true);
        needsCloth.put(faySightRecipe, true);
        needsCloth.put(insightRecipe, true);
        needsCloth.put(retributionRecipe, true);
        needsCloth.put(presenceConcealmentRecipe, true);
        needsCloth.put(hexBoltRecipe, true);
        needsCloth.put(bindingVowRecipe, true);
        needsCloth.put(lightDownpourRecipe, true);
        needsCloth.put(probabilityAlterRecipe, false);
        needsCloth.put(selectiveDisplacementRecipe, true);

        // Fills the reverse lookup with all seven catalyst names. It uses the same ModItems
        // suppliers as the static fields, so each name maps to the item whose getCatalystName
        // produced it.
        ingredients.put(POWDERED_IRON, ModItems.powderedIron.get());
        ingredients.put(POWDERED_DIAMOND, ModItems.powderedDiamond.get());
        ingredients.put(POWDERED_EMERALD, ModItems.powderedEmerald.get());
        ingredients.put(POWDERED_QUARTZ, ModItems.powderedQuartz.get());
        ingredients.put(POWDERED_ENDER, ModItems.powderedEnder.get());
        ingredients.put(POWDERED_GOLD, ModItems.powderedGold.get());
        ingredients.put(POWDERED_EYE, ModItems.powderedEye.get());
    }

    /**
     * The list keeps argument order; whether keys with the same catalysts in another order are
     * equal depends on UnorderedList. Arrays.asList returns a fixed-size view, so copying it into
     * a new ArrayList gives each call its own resizable list.
     */
    public static UnorderedList makeRecipe(String itemA, String itemB, String itemC) {
        return new UnorderedList(new ArrayList<>(Arrays.asList(itemA, itemB, itemC)));
    }
}

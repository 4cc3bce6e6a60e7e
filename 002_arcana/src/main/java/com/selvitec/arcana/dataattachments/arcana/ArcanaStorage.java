/*
 * Saves and restores the fields of an IArcana through the game's ValueInput/ValueOutput key-value
 * storage. Both directions use the same key constants, so each field is read back under the key it
 * was written with. Reading first calls clearBuffs, then adds a one-time mana bonus to data saved
 * under an older layout, then sets each field from its key or from a default. Writing always
 * stamps the current layout, so data saved here never gets the bonus again on a later load.
 * Optional object fields are written only when non-null and restored only when their key is
 * present.
 */
package com.selvitec.arcana.dataattachments.arcana;

import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.util.BlockDim;
import com.selvitec.arcana.util.Codecs;
import com.selvitec.arcana.util.UnorderedList;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ArcanaStorage {
    /**
     * These are the names used in the saved data, and readNBT and writeNBT must agree on them;
     * renaming one makes existing saves fall back to the default for that field on load.
     */
    private static final String STORED_MANA = "stored_mana";
    private static final String MAX_MANA = "max_mana";
    private static final String CHARGE_RATE = "charge_rate";
    private static final String MANA_TO_USE_COUNTER = "mana_to_use_counter";
    private static final String MANA_FULL = "mana_full";
    private static final String ENEMY = "enemy";
    private static final String SAVED_SPAWN = "saved_spawn";
    private static final String REALM_SPAWN = "realm_spawn";
    private static final String OLD_DIMENSION = "old_dimension";
    private static final String MEMORIZED_EDMTE = "memorized_edmte";
    private static final String LAST_ARROW = "last_arrow";
    private static final String MENTAL_DISPLACEMENT = "mental_displacement";
    private static final String PROTECTIVE_DISPLACEMENT_USES = "protective_displacement_uses";
    private static final String DAMAGE_EXCHANGE_USES = "damage_exchange_uses";
    private static final String DEATH_COLLECTION_USES_LEFT = "death_collection_uses_left";
    private static final String IS_POSSESSING = "is_possessing";
    private static final String DAMAGE_REPLICATION_TARGET = "damage_replication_target";
    private static final String HAS_MAGIC = "has_magic";
    private static final String PREV_YAW = "prev_yaw";
    private static final String PREV_PITCH = "prev_pitch";
    private static final String LAST_RECIPE_CLOTH = "last_recipe_cloth";
    private static final String LAST_RECIPE = "last_recipe";
    private static final String PREV_EYE = "prev_eye";
    private static final String INTERESTING = "interesting";
    private static final String CANCEL_TIME = "cancel_time";
    private static final String IMMUNITY_DAMAGE_TYPE = "immunity_damage_type";
    private static final String VISIBLE = "visible";
    private static final String FAE_SPAWN = "fae_spawn";
    private static final String BINDING_VOW = "binding_vow";
    private static final String PAGE = "page";
    private static final String MANDATORY_FUN = "mandatory_fun";
    /**
     * Primitive fields fall back to a fixed default when their key is missing. Object fields are
     * set only when their key is present, so a missing key leaves whatever the instance already
     * holds.
     */
    public static void readNBT(IArcana instance, ValueInput input) {
        // Runs before any stored value is applied, so for every key present the loaded value
        // replaces whatever clearBuffs reset.
        instance.clearBuffs();
        // A missing layout key counts as layout 1, which is below ManaBalance.LAYOUT, so saves
        // made before the key existed take the bonus branch.
        int layout = input.read("mana_layout", Codec.INT).orElse(1);
        int stored = input.read(STORED_MANA, Codec.INT).orElse(0);
        int max = input.read(MAX_MANA, Codec.INT).orElse(ManaBalance.BASE_MAX_MANA);
        // START_BONUS is 1000 - 100 = 900, so an old save with stored 50 and max 100 loads as
        // stored 950 and max 1000. An input with no mana keys at all also takes this branch and
        // loads as stored 900 and max 1000.
        if (layout < ManaBalance.LAYOUT) {
            stored += ManaBalance.START_BONUS;
            max += ManaBalance.START_BONUS;
        }
        instance.setStoredMana(stored);
        instance.setMaxMana(max);
        // Charge rate defaults to 1.0, not 0, when the key is absent.
        instance.setChargeRate(input.read(CHARGE_RATE, Codec.DOUBLE).orElse(1.0));
        instance.setManaToUseCounter(input.read(MANA_TO_USE_COUNTER, Codec.INT).orElse(0));
        instance.setManaFull(input.read(MANA_FULL, Codec.BOOL).orElse(false));
        // These optional reads have no else branch, so an absent key never sets the field to null.
        input.read(IMMUNITY_DAMAGE_TYPE, Codec.STRING).ifPresent(instance::setImmunityDamageType);
        input.read(ENEMY, UUIDUtil.CODEC).ifPresent(instance::setEnemy);
        input.read(SAVED_SPAWN, BlockPos.CODEC).ifPresent(instance::setPlayerSavedSpawn);
        input.read(REALM_SPAWN, BlockPos.CODEC).ifPresent(instance::setPlayerRealmSpawn);
        input.read(OLD_DIMENSION, Codec.STRING).ifPresent(instance::setPlayerOldDimension);
        input.read(MEMORIZED_EDMTE, BlockDim.CODEC).ifPresent(instance::setMemorizedEDMTE);
        input.read(LAST_ARROW, UUIDUtil.CODEC).ifPresent(instance::setLastArrowShot);
        input.read(MENTAL_DISPLACEMENT, BlockPos.CODEC).ifPresent(instance::setMentalDisplacementPos);
        input.read(PREV_EYE, Vec3.CODEC).ifPresent(instance::setPlayerPrevEyePos);
        input.read(DAMAGE_REPLICATION_TARGET, UUIDUtil.CODEC).ifPresent(instance::setDamageReplicationTarget);
        instance.setProtectiveDisplacement(input.read(PROTECTIVE_DISPLACEMENT_USES, Codec.INT).orElse(0));
        instance.setDamageExchangeUses(input.read(DAMAGE_EXCHANGE_USES, Codec.INT).orElse(0));
        // Stored with a float codec, matching the float type of this counter in IArcana; the
        // default is 0.
        instance.setDeathCollectionUsesLeft(input.read(DEATH_COLLECTION_USES_LEFT, Codec.FLOAT).orElse((float) 0));
        instance.setPossessing(input.read(IS_POSSESSING, Codec.BOOL).orElse(false));
        instance.setHasMagic(input.read(HAS_MAGIC, Codec.BOOL).orElse(false));
        instance.setPlayerPrevPitch(input.read(PREV_PITCH, Codec.FLOAT).orElse((float) 0));
        instance.setPlayerPrevYaw(input.read(PREV_YAW, Codec.FLOAT).orElse((float) 0));
        instance.setLastRecipeCloth(input.read(LAST_RECIPE_CLOTH, Codec.BOOL).orElse(false));
        instance.setCancelTime(input.read(CANCEL_TIME, Codec.LONG).orElse(0L));
        instance.setGuidePage(input.read(PAGE, Codec.INT).orElse(0));
        input.read(LAST_RECIPE, UnorderedList.CODEC).ifPresent(instance::setLastRecipe);
        input.read(INTERESTING, BlockPos.CODEC).ifPresent(instance::setFamiliarInterestingBlock);
        input.read(BINDING_VOW, Codecs.STRING_HASHSET_CODEC).ifPresent(instance::setBindingVow);
        // The decoded map is completed in place: each FUN_REQS name not in it is added with false.
        // Saved entries keep their values, and keys that match no FUN_REQS name are kept as well.
        input.read(MANDATORY_FUN, Codecs.HASHMAP_STRING_BOOL_CODEC).ifPresent(fun -> {
            // ensures same length of mandatory_fun contents - allows for expansion of FUN_REQS without overriding user's saved REQS
            for (MandatoryFun.FUN_REQS req : MandatoryFun.FUN_REQS.values()) {
                if (!fun.containsKey(req.name())) {
                    fun.put(req.name(), false);
                }
            }
            instance.setMandatoryFun(fun);
        });
        // Visible and fae spawn default to true, while the other boolean flags default to false.
        instance.setVisible(input.read(VISIBLE, Codec.BOOL).orElse(true));
        instance.setFaeSpawn(input.read(FAE_SPAWN, Codec.BOOL).orElse(true));
    }

    /**
     * Each field is looked up by key on load, so the order of these stores has no effect on
     * reading.
     */
    public static void writeNBT(IArcana instance, ValueOutput output) {
        // Always writes the current layout, so data saved here skips the START_BONUS branch in
        // readNBT on its next load.
        output.store("mana_layout", Codec.INT, ManaBalance.LAYOUT);
        output.store(STORED_MANA, Codec.INT, instance.getStoredMana());
        output.store(MAX_MANA, Codec.INT, instance.getMaxMana());
        output.store(CHARGE_RATE, Codec.DOUBLE, instance.getChargeRate());
        output.store(MANA_TO_USE_COUNTER, Codec.INT, instance.getManaToUseCounter());
        output.store(MANA_FULL, Codec.BOOL, instance.isManaFull());
        output.store(PROTECTIVE_DISPLACEMENT_USES, Codec.INT, instance.getProtectiveDisplacement());
        output.store(DAMAGE_EXCHANGE_USES, Codec.INT, instance.getDamageExchangeUses());
        output.store(DEATH_COLLECTION_USES_LEFT, Codec.FLOAT, instance.getDeathCollectionUsesLeft());
        output.store(IS_POSSESSING, Codec.BOOL, instance.isPossessing());
        output.store(HAS_MAGIC, Codec.BOOL, instance.hasMagic());
        output.store(PREV_PITCH, Codec.FLOAT, instance.getPlayerPrevPitch());
        output.store(PREV_YAW, Codec.FLOAT, instance.getPlayerPrevYaw());
        output.store(LAST_RECIPE_CLOTH, Codec.BOOL, instance.getLastRecipeCloth());
        output.store(CANCEL_TIME, Codec.LONG, instance.getCancelTime());
        output.store(VISIBLE, Codec.BOOL, instance.getVisible());
        output.store(FAE_SPAWN, Codec.BOOL, instance.getFaeSpawn());
        output.store(PAGE, Codec.INT, instance.getGuidePage());
        // A null object field is skipped rather than written. readNBT then sees an absent key and
        // leaves that field as it is.
        if (instance.getImmunityDamageType() != null)
            output.store(IMMUNITY_DAMAGE_TYPE, Codec.STRING, instance.getImmunityDamageType());
        if (instance.getEnemy() != null)
            output.store(ENEMY, UUIDUtil.CODEC, instance.getEnemy());
        if (instance.getPlayerSavedSpawn() != null)
            output.store(SAVED_SPAWN, BlockPos.CODEC, instance.getPlayerSavedSpawn());
        if (instance.getPlayerRealmSpawn() != null)
            output.store(REALM_SPAWN, BlockPos.CODEC, instance.getPlayerRealmSpawn());
        if (instance.getPlayerOldDimension() != null)
            output.store(OLD_DIMENSION, Codec.STRING, instance.getPlayerOldDimension());
        if (instance.getMemorizedEDMTE() != null)
            output.store(MEMORIZED_EDMTE, BlockDim.CODEC, instance.getMemorizedEDMTE());
        if (instance.getLastArrowShot() != null)
            output.store(LAST_ARROW, UUIDUtil.CODEC, instance.getLastArrowShot());
        if (instance.getMentalDisplacementPos() != null)
            output.store(MENTAL_DISPLACEMENT, BlockPos.CODEC, instance.getMentalDisplacementPos());
        if (instance.getPlayerPrevEyePos() != null)
            output.store(PREV_EYE, Vec3.CODEC, instance.getPlayerPrevEyePos());
        if (instance.getDamageReplicationTarget() != null)
            output.store(DAMAGE_REPLICATION_TARGET, UUIDUtil.CODEC, instance.getDamageReplicationTarget());
        if (instance.getFamiliarInterestingBlock() != null)
            output.store(INTERESTING, BlockPos.CODEC, instance.getFamiliarInterestingBlock());
        if (instance.getLastRecipe() != null)
            output.store(LAST_RECIPE, UnorderedList.CODEC, instance.getLastRecipe());
        // An empty vow set is not written either, so it loads as an absent key and setBindingVow
        // is not called.
        if (instance.getBindingVow() != null && !instance.getBindingVow().isEmpty())
            output.store(BINDING_VOW, Codecs.STRING_HASHSET_CODEC, instance.getBindingVow());
        // The map is written as held, including any false entries that readNBT added for FUN_REQS
        // names.
        if (instance.getMandatoryFun() != null)
            output.store(MANDATORY_FUN, Codecs.HASHMAP_STRING_BOOL_CODEC, instance.getMandatoryFun());
    }
}

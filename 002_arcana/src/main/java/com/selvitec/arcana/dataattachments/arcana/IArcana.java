/*
 * Declares the per-entity data that ArcanaStorage saves and loads: mana amounts and charge state,
 * ability use counters, saved positions and a dimension name, remembered UUIDs, recipe and guide
 * state, and flag collections. Object-typed getters may return null, and ArcanaStorage writes
 * those fields only when they are non-null.
 */
package com.selvitec.arcana.dataattachments.arcana;

import com.selvitec.arcana.util.BlockDim;
import com.selvitec.arcana.util.UnorderedList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface IArcana {
    int getStoredMana();

    void setStoredMana(int stored_mana);

    int getMaxMana();

    /**
     * Returns the max mana above START_BONUS, floored at 0. For example, max 1000 gives 100, max
     * 1200 gives 300, and max 500 gives 0.
     */
    default int getScalingMaxMana(){ return ManaBalance.scaling(getMaxMana()); }

    void setMaxMana(int max_mana);

    double getChargeRate();

    void setChargeRate(double charge_rate);

    int getManaToUseCounter();

    void setManaToUseCounter(int mana_to_use_counter);

    void setManaFull(boolean mana_full);

    boolean isManaFull();

    /**
     * Kept as a UUID so it can be saved with UUIDUtil.CODEC; a null value is not saved.
     */
    UUID getEnemy();

    void setEnemy(UUID enemy_uuid);

    BlockPos getPlayerSavedSpawn();

    void setPlayerSavedSpawn(BlockPos playerSavedSpawn);

    BlockPos getPlayerRealmSpawn();

    void setPlayerRealmSpawn(BlockPos playerRealmSpawn);

    String getPlayerOldDimension();

    void setPlayerOldDimension(String playerOldDimension);

    UUID getLastArrowShot();

    void setLastArrowShot(UUID arrow_uuid);

    BlockDim getMemorizedEDMTE();

    void setMemorizedEDMTE(BlockDim memorizdEDMTE);

    int getProtectiveDisplacement();

    void setProtectiveDisplacement(int protectiveDisplacement);

    int getDamageExchangeUses();

    void setDamageExchangeUses(int damageExchangeUses);

    BlockPos getMentalDisplacementPos();

    void setMentalDisplacementPos(BlockPos mentalDisplacementPos);

    /**
     * A float even though it counts uses, and ArcanaStorage reads and writes it with a float
     * codec.
     */
    float getDeathCollectionUsesLeft();

    void setDeathCollectionUsesLeft(float deathCollectionUsesLeft);

    boolean isPossessing();

    void setPossessing(boolean isPossessing);

    UUID getDamageReplicationTarget();

    void setDamageReplicationTarget(UUID damageReplicationTarget);

    boolean hasMagic();

    void setHasMagic(boolean hasMagic);

    float getPlayerPrevPitch();

    void setPlayerPrevPitch(float playerPrevPitch);

    float getPlayerPrevYaw();

    void setPlayerPrevYaw(float playerPrevYaw);

    Vec3 getPlayerPrevEyePos();

    void setPlayerPrevEyePos(Vec3 playerPrevEyePos);

    boolean getLastRecipeCloth();

    void setLastRecipeCloth(boolean lastRecipeCloth);

    UnorderedList getLastRecipe();

    void setLastRecipe(UnorderedList lastRecipe);

    String getImmunityDamageType();

    void setImmunityDamageType(String immunityDamageType);

    BlockPos getFamiliarInterestingBlock();

    void setFamiliarInterestingBlock(BlockPos familiarInterestingBlock);

    long getCancelTime();

    void setCancelTime(long cancelTime);

    boolean getVisible();

    void setVisible(boolean visible);

    boolean getFaeSpawn();

    void setFaeSpawn(boolean faeSpawn);

    /**
     * A null or empty set is not saved, so on load the setter is called only when a non-empty set
     * was stored.
     */
    HashSet<String> getBindingVow();

    void setBindingVow(HashSet<String> bindingVow);

    void setGuidePage(int page);
    int getGuidePage();

    /**
     * Keys are FUN_REQS names. readNBT adds each missing name with the value false before passing
     * the map to the setter.
     */
    HashMap<String, Boolean> getMandatoryFun();

    void setMandatoryFun(HashMap<String, Boolean> mandatoryFun);

    void copyArcana(IArcana arcana);

    /**
     * readNBT calls this before it applies any stored value.
     */
    void clearBuffs();
}

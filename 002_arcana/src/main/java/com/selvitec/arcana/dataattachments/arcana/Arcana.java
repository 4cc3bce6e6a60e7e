/*
 * Holds one arcana state record: mana level and recharge settings, saved locations and an old
 * dimension, ability targets, short-lived buff counters, previous view angles, recipe memory and
 * assorted flags. Most members are plain getters and setters over one field with no validation, so
 * callers must keep values such as stored mana within their own limits. copyArcana transfers the
 * whole state from another IArcana, while clearBuffs resets only the short-lived ability state. A
 * new instance starts from the field defaults below, with its mana pool full.
 */
package com.selvitec.arcana.dataattachments.arcana;

import com.selvitec.arcana.util.BlockDim;
import com.selvitec.arcana.util.UnorderedList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class Arcana implements IArcana {
    /**
     * Starts equal to maxMana, so a new instance begins with a full pool, which matches manaFull
     * starting true; both start values come from ManaBalance.START_MAX_MANA.
     */
    private int storedMana = ManaBalance.START_MAX_MANA;
    private int maxMana = ManaBalance.START_MAX_MANA;
    /**
     * Only stored and copied here; nothing in this class applies the rate to storedMana.
     */
    private double chargeRate = 0.1;
    private int manaToUseCounter = 100;
    private boolean manaFull = true;
    /**
     * The UUID, BlockPos, String and BlockDim fields start as null, meaning unset, and their
     * getters return null until a setter is called.
     */
    private UUID enemy = null;
    private BlockPos playerPos = null;
    private BlockPos realmSpawn = null;
    private UUID arrowUUID = null;
    private String dimension = null;
    private BlockDim blockDim = null;
    private int protectiveDisplacementUses = 0;
    /**
     * Has no initializer, so like the other object fields it starts as null.
     */
    private BlockPos mentalDisplacementPos;
    private int damageExchangeUses = 0;
    /**
     * A float, unlike the int use counters around it; clearBuffs sets it back to 0.
     */
    private float deathCollectionUsesLeft = 0;
    private UUID damageReplication = null;
    private boolean possessing = false;
    private boolean hasMagic = false;
    private float prevYaw = 0;
    private float prevPitch = 0;
    private Vec3 prevEye = null;
    private boolean lastRecipeCloth = false;
    private UnorderedList lastRecipe = null;
    private BlockPos interestingBlockPos = null;
    private long cancelTime = 0;
    private String immunityDamageType = null;
    private boolean visible = true;
    private boolean faespawn = true;
    /**
     * The collections start as null rather than empty, so callers of getBindingVow and
     * getMandatoryFun must handle null before iterating.
     */
    private HashSet<String> binding_vow = null;
    private int page = 0;
    private HashMap<String, Boolean> mandatoryFun = null;
    public Arcana(){
    }
    @Override
    public int getStoredMana() {
        return storedMana;
    }
    /**
     * No clamping against maxMana or zero: setting 150 while maxMana is 100 stores 150.
     */
    @Override
    public void setStoredMana(int storedMana) {
        this.storedMana = storedMana;
    }

    @Override
    public int getMaxMana() {return maxMana;}
    @Override
    public void setMaxMana(int maxMana) {this.maxMana = maxMana;}
    @Override
    public double getChargeRate() {return chargeRate;}
    @Override
    public void setChargeRate(double chargeRate) {this.chargeRate = chargeRate;}

    @Override
    public int getManaToUseCounter() {return manaToUseCounter;}
    @Override
    public void setManaToUseCounter(int manaToUseCounter) {this.manaToUseCounter = manaToUseCounter;}

    /**
     * Not derived from storedMana and maxMana; callers must keep this flag in step whenever they
     * change the mana values.
     */
    @Override
    public void setManaFull(boolean manaFul) {
        this.manaFull = manaFul;
    }
    @Override
    public boolean isManaFull() {
        return manaFull;
    }

    @Override
    public UUID getEnemy() {
        return enemy;
    }
    @Override
    public void setEnemy(UUID enemyUUID) {
        this.enemy = enemyUUID;
    }

    @Override
    public BlockPos getPlayerSavedSpawn() {
        return playerPos;
    }
    @Override
    public void setPlayerSavedSpawn(BlockPos pos) {
        this.playerPos = pos;
    }

    @Override
    public BlockPos getPlayerRealmSpawn() {
        return realmSpawn;
    }
    @Override
    public void setPlayerRealmSpawn(BlockPos pos) {
        this.realmSpawn = pos;
    }

    @Override
    public String getPlayerOldDimension() {
        return dimension;
    }
    @Override
    public void setPlayerOldDimension(String dimension) {
        this.dimension = dimension;
    }

    @Override
    public UUID getLastArrowShot() {
        return arrowUUID;
    }
    @Override
    public void setLastArrowShot(UUID arrowUUID) {
        this.arrowUUID = arrowUUID;
    }

    @Override
    public BlockDim getMemorizedEDMTE() {
        return this.blockDim;
    }
    @Override
    public void setMemorizedEDMTE(BlockDim blockDim) {
        this.blockDim = blockDim;
    }

    @Override
    public int getProtectiveDisplacement() {
        return protectiveDisplacementUses;
    }
    @Override
    public void setProtectiveDisplacement(int protectiveDisplacement) {
        this.protectiveDisplacementUses = protectiveDisplacement;
    }

    @Override
    public int getDamageExchangeUses() {
        return damageExchangeUses;
    }
    @Override
    public void setDamageExchangeUses(int values) {
        this.damageExchangeUses = values;
    }

    @Override
    public BlockPos getMentalDisplacementPos() {
        return this.mentalDisplacementPos;
    }
    @Override
    public void setMentalDisplacementPos(BlockPos pos) {
        this.mentalDisplacementPos = pos;
    }

    @Override
    public float getDeathCollectionUsesLeft() {
        return deathCollectionUsesLeft;
    }
    @Override
    public void setDeathCollectionUsesLeft(float usesLeft) {
        this.deathCollectionUsesLeft = usesLeft;
    }

    @Override
    public boolean isPossessing() {
        return possessing;
    }
    @Override
    public void setPossessing(boolean possess) {
        this.possessing = possess;
    }

    @Override
    public UUID getDamageReplicationTarget() {
        return this.damageReplication;
    }
    @Override
    public void setDamageReplicationTarget(UUID uuid) {
        this.damageReplication = uuid;
    }

    @Override
    public boolean hasMagic() {
        return this.hasMagic;
    }
    @Override
    public void setHasMagic(boolean hasMagic) {
        this.hasMagic = hasMagic;
    }

    @Override
    public float getPlayerPrevPitch() {
        return this.prevPitch;
    }
    @Override
    public void setPlayerPrevPitch(float prevPitch) {
        this.prevPitch = prevPitch;
    }

    @Override
    public float getPlayerPrevYaw() {
        return this.prevYaw;
    }
    @Override
    public void setPlayerPrevYaw(float prevYaw) {
        this.prevYaw = prevYaw;
    }

    @Override
    public Vec3 getPlayerPrevEyePos() {
        return this.prevEye;
    }
    @Override
    public void setPlayerPrevEyePos(Vec3 prevEye) {
        this.prevEye = prevEye;
    }

    @Override
    public boolean getLastRecipeCloth() {
        return this.lastRecipeCloth;
    }
    @Override
    public void setLastRecipeCloth(boolean lastRecipeCloth) {
        this.lastRecipeCloth = lastRecipeCloth;
    }

    @Override
    public UnorderedList getLastRecipe() {
        return this.lastRecipe;
    }
    @Override
    public void setLastRecipe(UnorderedList lastRecipe) {
        this.lastRecipe = lastRecipe;
    }

    @Override
    public BlockPos getFamiliarInterestingBlock(){
        return this.interestingBlockPos;
    }
    @Override
    public void setFamiliarInterestingBlock(BlockPos pos){
        this.interestingBlockPos = pos;
    }

    @Override
    public String getImmunityDamageType(){
        return this.immunityDamageType;
    }
    @Override
    public void setImmunityDamageType(String damageType){
        this.immunityDamageType = damageType;
    }

    @Override
    public long getCancelTime(){
        return this.cancelTime;
    }
    @Override
    public void setCancelTime(long cancelTime){
        this.cancelTime = cancelTime;
    }

    @Override
    public boolean getVisible(){
        return this.visible;
    }
    @Override
    public void setVisible(boolean visible){
        this.visible = visible;
    }
    @Override
    public boolean getFaeSpawn(){
        return this.faespawn;
    }
    @Override
    public void setFaeSpawn(boolean bypass){
        this.faespawn = bypass;
    }

    /**
     * Returns the live set, not a copy, so adding or removing entries changes this object's state
     * directly.
     */
    @Override
    public HashSet<String> getBindingVow() {
        return binding_vow;
    }
    /**
     * Stores the passed set itself, so later changes the caller makes to that set show up here.
     */
    @Override
    public void setBindingVow(HashSet<String> vow) {
        this.binding_vow = vow;
    }

    @Override
    public void setGuidePage(int page) {
        this.page = page;
    }
    @Override
    public int getGuidePage() {
        return this.page;
    }

    @Override
    public HashMap<String, Boolean> getMandatoryFun(){
        return mandatoryFun;
    }
    /**
     * Stores the given map itself, in the same way setBindingVow stores its set.
     */
    @Override
    public void setMandatoryFun(HashMap<String, Boolean> mandatoryFun){
        this.mandatoryFun = mandatoryFun;
    }
    /**
     * Copies every one of the 31 fields through the source's getters and this object's setters,
     * and a null source leaves this object untouched. Each setter here keeps the value it is
     * given, so the recipe list, binding vow set and mandatory fun map end up as the very objects
     * the source returns, and later edits through either holder affect both. The calls do not
     * depend on one another, so their order carries no meaning.
     */
    @Override
    public void copyArcana(IArcana arcana){
        if(arcana != null){
            this.setStoredMana(arcana.getStoredMana());
            this.setChargeRate(arcana.getChargeRate());
            this.setManaFull(arcana.isManaFull());
            this.setManaToUseCounter(arcana.getManaToUseCounter());
            this.setMaxMana(arcana.getMaxMana());
            this.setEnemy(arcana.getEnemy());
            this.setPlayerSavedSpawn(arcana.getPlayerSavedSpawn());
            this.setPlayerRealmSpawn(arcana.getPlayerRealmSpawn());
            this.setPlayerOldDimension(arcana.getPlayerOldDimension());
            this.setLastArrowShot(arcana.getLastArrowShot());
            this.setMemorizedEDMTE(arcana.getMemorizedEDMTE());
            this.setMentalDisplacementPos(arcana.getMentalDisplacementPos());
            this.setProtectiveDisplacement(arcana.getProtectiveDisplacement());
            this.setDamageExchangeUses(arcana.getDamageExchangeUses());
            this.setDamageReplicationTarget(arcana.getDamageReplicationTarget());
            this.setDeathCollectionUsesLeft(arcana.getDeathCollectionUsesLeft());
            this.setPossessing(arcana.isPossessing());
            this.setHasMagic(arcana.hasMagic());
            this.setPlayerPrevPitch(arcana.getPlayerPrevPitch());
            this.setPlayerPrevYaw(arcana.getPlayerPrevYaw());
            this.setPlayerPrevEyePos(arcana.getPlayerPrevEyePos());
            this.setLastRecipe(arcana.getLastRecipe());
            this.setLastRecipeCloth(arcana.getLastRecipeCloth());
            this.setFamiliarInterestingBlock(arcana.getFamiliarInterestingBlock());
            this.setImmunityDamageType(arcana.getImmunityDamageType());
            this.setCancelTime(arcana.getCancelTime());
            this.setVisible(arcana.getVisible());
            this.setFaeSpawn(arcana.getFaeSpawn());
            this.setBindingVow(arcana.getBindingVow());
            this.setMandatoryFun(arcana.getMandatoryFun());
            this.setGuidePage(arcana.getGuidePage());
        }
    }
    /**
     * Resets the short-lived ability state to the field defaults: view angles and counters to 0,
     * the previous eye position, familiar block, replication target and immunity type to null, and
     * possession off. Mana, spawn points, dimension, recipe memory, visibility, vows, mental
     * displacement position and guide page are left as they are.
     */
    @Override
    public void clearBuffs(){
        this.setPlayerPrevYaw(0);
        this.setPlayerPrevPitch(0);
        this.setPlayerPrevEyePos(null);
        this.setProtectiveDisplacement(0);
        this.setDamageExchangeUses(0);
        this.setFamiliarInterestingBlock(null);
        this.setDamageReplicationTarget(null);
        this.setPossessing(false);
        this.setDeathCollectionUsesLeft(0);
        this.setImmunityDamageType(null);
    }
}

/*
 * Gives every masked person its shared behaviour. Three synced values hold its weapon, mask and
 * awake flag; they are saved to disk and read back through setters that wrap them into range. The
 * server sets them at spawn and load. Each tick copies the awake flag into a plain field, and on
 * the client the tick also places the head, shows the glow and makes footprints. Goals rank dying
 * above flinching above melee, subclasses add their own targets through registerTargetGoals, and
 * loot follows the mask.
 */
package com.selvitec.creature.masked;

import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.GeoSelvitecCreature;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.UseAbilityGoal;
import com.selvitec.creature.sunchieftain.LeaderSunstrikeImmune;
import com.selvitec.registry.SelvitecSounds;

import java.util.Optional;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

/**
 * One of the sun-masked tribe: it wears one of the six masks (which sets its loot), carries a
 * weapon, and while active shows the sun above its head and leaves footprints. The kinds of
 * masked people add their own targets and moves.
 */
public abstract class MaskedPersonEntity extends GeoSelvitecCreature implements LeaderSunstrikeImmune {
    /**
     * Synced so the client-side renderer and effects can read weapon, mask and awake state; weapon
     * and mask are plain ints that the setters and getter wrap into range.
     */
    private static final EntityDataAccessor<Integer> WEAPON = SynchedEntityData.defineId(MaskedPersonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MASK = SynchedEntityData.defineId(MaskedPersonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(MaskedPersonEntity.class, EntityDataSerializers.BOOLEAN);

    /** How many kinds of weapon a masked person may carry. */
    public static final int WEAPONS = 2;

    /** Whether it is awake: the sun shows and it fights. Mirrors the synced flag each tick. */
    public boolean active = true;
    /** Where its head is, kept by the client for the effects pinned to it. */
    public Vec3[] headPos = {Vec3.ZERO};
    /** Where its heal stream goes; Vec3.ZERO when it heals no one. */
    public Vec3[] healTargetPos = {Vec3.ZERO};
    /** The mask bone's turn in the last frame drawn, to hear it rattle. */
    public float prevMaskRot;

    /**
     * Tracks distance walked between footprints; only the client branch of tick feeds it.
     */
    private final MaskedFootsteps footsteps = new MaskedFootsteps();

    protected MaskedPersonEntity(EntityType<? extends MaskedPersonEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Baseline stats that the raider and seer start from, adding their own values for some of
        // them.
        return createCreatureAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(WEAPON, 0);
        // A new entity counts as wearing fear until a kind or saved data sets another mask.
        builder.define(MASK, MaskType.FEAR.ordinal());
        builder.define(ACTIVE, true);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: the die and hurt moves outrank melee, which outranks wandering and
        // looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new UseAbilityGoal<>(this, MaskedAbilities.DIE));
        goalSelector.addGoal(2, new UseAbilityGoal<>(this, MaskedAbilities.HURT, false));
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
        // Called last, so the kinds add their target goals after the shared move goals are in
        // place.
        registerTargetGoals();
    }

    /** The kinds override this with whom they hunt; all strike back when hurt. */
    protected void registerTargetGoals() {
        targetSelector.addGoal(3, new SunmaskHurtByTargetGoal(this, true));
    }

    /** Whether this kind picks a random weapon when it appears. */
    protected boolean canHoldVaryingWeapons() {
        return true;
    }

    public void setWeapon(int weapon) {
        // floorMod keeps the index in 0..1 for any input: 2 becomes 0, and -1 becomes 1.
        entityData.set(WEAPON, Math.floorMod(weapon, WEAPONS));
    }

    public int getWeapon() {
        return entityData.get(WEAPON);
    }

    public MaskType getMaskType() {
        MaskType[] all = MaskType.values();
        // Wraps any stored int into the six masks: 7 gives index 1, FEAR, and -1 gives index 5,
        // FAITH.
        return all[Math.floorMod(entityData.get(MASK), all.length)];
    }

    public void setMaskType(MaskType type) {
        entityData.set(MASK, type.ordinal());
    }

    public void setActive(boolean active) {
        entityData.set(ACTIVE, active);
        // The plain field is set as well, so server code sees the new state at once instead of
        // after the next tick's copy.
        this.active = active;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // Kinds that return false keep weapon 0.
        if (canHoldVaryingWeapons()) setWeapon(random.nextInt(WEAPONS));
        setActive(true);
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    public void tick() {
        super.tick();
        // Refreshed from synced data every tick, so client copies follow changes made on the
        // server.
        active = entityData.get(ACTIVE);
        if (level().isClientSide()) {
            // Effects pinned to the head read this slot, which sits at eye height above the feet.
            headPos[0] = position().add(0, getEyeHeight(), 0);
            if (active && isAlive()) CreatureEffects.get().maskedGlow(this);
            // This is the horizontal distance moved since the last tick. A print is made only
            // while on the ground, and only when the tracker reports that enough ground has been
            // covered.
            double dx = getX() - xo, dz = getZ() - zo;
            if (onGround() && footsteps.step(Math.sqrt(dx * dx + dz * dz))) {
                CreatureEffects.get().maskedFootstep(this);
            }
        }
    }

    /** Each mask drops its own loot. */
    @Override
    public Optional<ResourceKey<LootTable>> getLootTable() {
        // Looked up from the current mask at drop time, so a mask set after spawning still decides
        // the loot.
        return Optional.of(SunmaskMasks.lootTable(getMaskType()));
    }

    @Override
    public AbilityType<?, ?>[] getAbilities() {
        // Only the two shared moves; the seer's list adds its heal and teleport.
        return new AbilityType[]{MaskedAbilities.HURT, MaskedAbilities.DIE};
    }

    @Override
    public AbilityType<?, ?> getHurtAbility() {
        return MaskedAbilities.HURT;
    }

    @Override
    public AbilityType<?, ?> getDeathAbility() {
        return MaskedAbilities.DIE;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("weapon", getWeapon());
        // The mask is saved as its ordinal, and reading wraps it back into range.
        output.putInt("mask", getMaskType().ordinal());
        output.putBoolean("active", active);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing keys fall back to weapon 0, the fear mask and awake; out-of-range numbers are
        // wrapped just as the setters wrap them.
        setWeapon(input.getIntOr("weapon", 0));
        setMaskType(MaskType.values()[Math.floorMod(input.getIntOr("mask", MaskType.FEAR.ordinal()), MaskType.values().length)]);
        setActive(input.getBooleanOr("active", true));
    }


    @Override
    protected SoundEvent getAmbientSound() {
        // All kinds share these idle, hurt and death sounds unless they override them.
        return SelvitecSounds.SUNMASK_IDLE_1;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SelvitecSounds.SUNMASK_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SelvitecSounds.SUNMASK_DIE;
    }
}

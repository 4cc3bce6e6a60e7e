/*
 * Adds GeckoLib animation and a per-creature ability system on top of SelvitecCreature. Ability
 * instances are built lazily from getAbilities() into a sorted map, and any state captured by
 * readAdditionalSaveData is restored into them. activateAbility, getAbility, abilities and
 * baseTick call ensureAbilities first, so the map is filled before use. Damage is forwarded to
 * every ability, and hurtServer sends either the hurt or the death ability message. The single
 * animation controller calls predicate, which plays the active ability's animation or falls back
 * to loopingAnimations. When doDirectionalWalk is enabled, tick also turns velocity into four
 * clamped directional walk weights.
 */
package com.selvitec.creature;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.util.GeckoLibUtil;
import com.selvitec.creature.ability.AbilityType;
import com.selvitec.creature.ability.CreatureAbilities;
import com.selvitec.creature.ability.CreatureAbility;
import com.selvitec.creature.ability.SimpleAnimationAbility;
import com.selvitec.creature.anim.CreatureAnimationController;
import com.selvitec.creature.frozen.Freezing;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class GeoSelvitecCreature extends SelvitecCreature implements GeoEntity {
    /**
     * Boolean kept in synced entity data, registered in defineSynchedData with a default of false,
     * so client and server read the same strafing state.
     */
    private static final EntityDataAccessor<Boolean> STRAFING = SynchedEntityData.defineId(GeoSelvitecCreature.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Before each handle, prepareMainController changes this controller's transition ticks to suit
     * the active ability.
     */
    protected final CreatureAnimationController<GeoSelvitecCreature> controller = new CreatureAnimationController<>("controller", 5, this::predicate);

    /**
     * Directional weights, each in [0, 1], computed in tick; the prev fields hold the previous
     * tick's values.
     */
    public double moveDirForward, moveDirBackward, moveDirLeft, moveDirRight, prevMoveDirForward, prevMoveDirBackward, prevMoveDirLeft, prevMoveDirRight;

    /**
     * A TreeMap without a comparator needs AbilityType keys that are mutually comparable. Ticking
     * and saving iterate in key order.
     */
    private final SortedMap<AbilityType<?, ?>, CreatureAbility<?>> abilityInstances = new TreeMap<>();
    private CreatureAbility<?> activeAbility;
    /**
     * Saved per-ability inputs keyed by type name. readAdditionalSaveData fills this map, and it
     * is consumed when instances are built.
     */
    private final Map<String, ValueInput> savedAbilities = new HashMap<>();
    /**
     * Starts true, so the first ensureAbilities call builds the instances.
     */
    private boolean needsReinstancing = true;

    protected GeoSelvitecCreature(EntityType<? extends GeoSelvitecCreature> type, Level level) {
        super(type, level);
        controller.beforeHandle(() -> this.prepareMainController(controller));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(STRAFING, false);
    }

    public void setStrafing(boolean strafe) {
        this.entityData.set(STRAFING, strafe);
        if(!strafe) {
            // Clears sideways input when strafing ends, so the last lateral value is not kept.
            setXxa(0);
        }
    }

    public boolean isStrafing() {
        return this.entityData.get(STRAFING);
    }

    public AbilityType<?, ?>[] getAbilities() {
        // The default is no abilities: the map stays empty, and activateAbility and getAbility
        // find nothing.
        return new AbilityType[0];
    }

    public abstract AbilityType<?, ?> getHurtAbility();

    public abstract AbilityType<?, ?> getDeathAbility();

    private void instanceAbilities() {
        // Runs first, so an ability still running on the old instances is interrupted before those
        // instances are discarded, and the active field never points at a dropped instance.
        setActiveAbility(null);
        abilityInstances.clear();
        for(AbilityType<?, ?> type : getAbilities()) {
            CreatureAbility<?> instance = type.makeInstance(this);
            abilityInstances.put(type, instance);

            // A type with no saved entry keeps the fresh state from makeInstance.
            ValueInput in = savedAbilities.get(type.getName());
            if(in != null)
                instance.load(in);
        }
    }

    private void ensureAbilities() {
        if(needsReinstancing) {
            // The flag is cleared before rebuilding, so a nested ensureAbilities call during
            // instancing does not start a second rebuild.
            needsReinstancing = false;
            instanceAbilities();
        }
    }

    public void activateAbility(AbilityType<?, ?> type) {
        ensureAbilities();

        // A type not listed in getAbilities gets null and is ignored. Otherwise tryAbility decides
        // whether start runs.
        CreatureAbility<?> ability = abilityInstances.get(type);

        if(ability != null) {
            if(ability.tryAbility())
                ability.start();
        }
    }

    public CreatureAbility<?> getAbility(AbilityType<?, ?> type) {
        ensureAbilities();
        return abilityInstances.get(type);
    }

    public Collection<CreatureAbility<?>> abilities() {
        ensureAbilities();
        return abilityInstances.values();
    }

    public CreatureAbility<?> getActiveAbility() {
        return activeAbility;
    }

    public AbilityType<?, ?> getActiveAbilityType() {
        return activeAbility == null ? null : activeAbility.getAbilityType();
    }

    public void setActiveAbility(CreatureAbility<?> ability) {
        // stop and replace any old abilities
        if(activeAbility != null && activeAbility.isUsing()) {
            activeAbility.interrupt();
        }
        // Passing null just clears the slot. The new ability is stored but not started here.
        activeAbility = ability;
    }

    public void sendAbilityMessage(AbilityType<?, ?> ability) {
        CreatureAbilities.sendAbilityMessage(this, ability);
    }

    @Override
    public void baseTick() {
        // Abilities tick before the vanilla base tick, in the map's key order.
        ensureAbilities();

        // Tick abilities
        for(CreatureAbility<?> ability : abilityInstances.values()) {
            ability.tick();
        }

        super.baseTick();
    }

    @Override
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Notify all abilities we've taken damage
        for(CreatureAbility<?> ability : abilities()) {
            // Each ability receives the amount passed to actuallyHurt before super applies it.
            ability.onTakeDamage(amount);
        }

        // Continue normal damage
        super.actuallyHurt(level, source, amount);
    }

    public boolean shouldPlayHurtAnimation(DamageSource source, float dmg) {
        return playsHurtAnimation;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean success = super.hurtServer(level, source, amount);

        if(success) {
            CreatureAbility<?> active = getActiveAbility();

            // The hurt message needs the creature alive, the hurt animation enabled, and either no
            // active ability or an interruptible one hit at or above its threshold. For example,
            // with threshold 4 a hit of 3 sends nothing. Any successful hit that leaves health at
            // or below 0 sends the death message instead.
            if((getHealth() > 0) && (active == null || (active.damageInterrupts() && amount >= active.damageInterruptThreshold())) && shouldPlayHurtAnimation(source, amount)) {
                sendAbilityMessage(getHurtAbility());
            }
            else if(getHealth() <= 0) {
                sendAbilityMessage(getDeathAbility());
            }
        }

        return success;
    }

    @Override
    protected int deathDuration() {
        CreatureAbility<?> death = getActiveAbility();
        // If the active ability at this point is a SimpleAnimationAbility, its duration sets how
        // many ticks tickDeath waits; any other case waits 20 ticks.
        return death instanceof SimpleAnimationAbility<?> sa ? sa.getDuration() : 20;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);

        // Only instances that exist are written. If abilities were never built, nothing goes under
        // "abilities". Each entry is a child named by its type name.
        ValueOutput tag = output.child("abilities");
        for(Map.Entry<AbilityType<?, ?>, CreatureAbility<?>> entry : abilityInstances.entrySet()) {
            if(entry.getValue().hasSaveData())
                entry.getValue().save(tag.child(entry.getKey().getName()));
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);

        // Abilities
        savedAbilities.clear();
        input.child("abilities").ifPresent(tag -> {
            // Only names from the current getAbilities list are read. Saved children for other
            // names are ignored.
            for(AbilityType<?, ?> type : getAbilities()) {
                tag.child(type.getName()).ifPresent(at -> savedAbilities.put(type.getName(), at));
            }
        });

        // Instances are rebuilt at once so they load the captured data. The map is then cleared,
        // so later rebuilds start from fresh state.
        needsReinstancing = false;
        instanceAbilities();
        savedAbilities.clear();
    }

    @Override
    public void tick() {
        super.tick();

        if(doDirectionalWalk()) {
            prevMoveDirForward = moveDirForward;
            prevMoveDirBackward = moveDirBackward;
            prevMoveDirLeft = moveDirLeft;
            prevMoveDirRight = moveDirRight;

            // Turns horizontal velocity into a body-relative frame in which, per the dot products
            // below, +x is forward, -x backward, -z left and +z right.
            Vec3 vec = getDeltaMovement().yRot((float)Math.toRadians(yBodyRot + 90f)).multiply(1, 0, 1);
            // Below a squared speed of 1e-4, the weights keep their previous values instead of
            // dropping to zero.
            if(vec.lengthSqr() > 1.0E-4f) {
                vec = vec.normalize();

                // Each weight is the clamped cosine to its axis. For example, a normalized (0.6,
                // 0, 0.8) gives forward 0.6, right 0.8, and backward and left 0.
                moveDirForward = Math.max(0, new Vec3(1, 0, 0).dot(vec));
                moveDirBackward = Math.max(0, new Vec3(-1, 0, 0).dot(vec));
                moveDirLeft = Math.max(0, new Vec3(0, 0, -1).dot(vec));
                moveDirRight = Math.max(0, new Vec3(0, 0, 1).dot(vec));
            }
        }
    }

    protected boolean doDirectionalWalk() {
        return false;
    }

    public double getDotProductBodyFacingEntity(Entity entity) {
        // Returns the cosine between the horizontal body facing and the direction to the entity: 1
        // straight ahead, -1 directly behind.
        Vec3 between = entity.position().subtract(position()).normalize();
        return between.dot(Vec3.directionFromRotation(0, yBodyRot).normalize());
    }

    public List<Player> getPlayersNearby(double r, double y, double z, double range) {
        // The box is inflated per axis, then each player is kept only if its distance is within
        // range plus half its width.
        return level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(r, y, z),
                e -> distanceTo(e) <= range + (e.getBbWidth() / 2f));
    }

    public List<LivingEntity> getEntityLivingBaseNearby(double r, double y, double z, double range) {
        return entitiesNearby(LivingEntity.class, r, y, z, range);
    }

    /**
     * Prepares the main animation controller before it handles animations. Override to adjust it further.
     */
    protected void prepareMainController(CreatureAnimationController<?> main) {
        // No blending while an ability is active, so its animation begins immediately
        if(getActiveAbility() != null)
            main.setTransitionTicks(0);
        else
            main.setTransitionTicks(5);
    }

    /**
     * The main animation controller predicate for this boss. Used by the controller named {@link #controller}.
     * @param test Test instance passed in by the controller
     * @return Whether this controller is playing an animation
     */
    protected PlayState predicate(AnimationTest<GeoSelvitecCreature> test) {
        // While frozen, the controller stops instead of playing any animation.
        if(Freezing.isFrozen(this))
            return PlayState.STOP;

        CreatureAbility<?> ability = getActiveAbility();

        if(ability != null) {
            // An active ability fully controls the animation and the returned play state.
            return ability.animationPredicate(test);
        }
        else {
            loopingAnimations(test);
            return PlayState.CONTINUE;
        }
    }

    /**
     * Animations for the main controller while the boss is alive. Override to use a different animation or combination.
     * Called in {@link #predicate}
     * @param test Test instance passed in by the controller
     */
    protected void loopingAnimations(AnimationTest<GeoSelvitecCreature> test) {
        test.setAnimation(IDLE_ANIM);
    }

    public float limbSwingAmount(float partialTick) {
        return Math.min(walkAnimation.speed(partialTick), 1f);
    }

    public boolean isMovingForAnimation(float partialTick) {
        float limbSwingAmount = limbSwingAmount(partialTick);
        // True when the clamped swing is at least 0.15 in magnitude. For example, 0.1 gives false
        // and 0.2 gives true.
        return !(limbSwingAmount > -0.15F) || !(limbSwingAmount < 0.15F);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(controller);
    }

    public CreatureAnimationController<GeoSelvitecCreature> getController() {
        return controller;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public float bodyYaw(float partialTick) {
        // rotLerp wraps across the 360-degree seam, so a yaw going from 359 to 1 does not sweep
        // backwards.
        return Mth.rotLerp(partialTick, yBodyRotO, yBodyRot);
    }
}

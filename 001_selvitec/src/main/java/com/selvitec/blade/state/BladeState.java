/*
 * Gives typed read and write access to a blade's settings and live state, both kept as two data
 * components on an ItemStack. Every getter reads the current component and falls back to its
 * DEFAULT when the component is absent. Every setter derives the next value through a with-method
 * and passes it to putProfile or putActivity, which write only on change. Null arguments are
 * turned into defaults or empty Optionals, and damage is clamped. Because nothing is cached,
 * several views over one stack always agree.
 */
package com.selvitec.blade.state;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Typed access to a blade {@link ItemStack}'s {@link BladeProfile} and {@link BladeActivity}
 * components.
 */
public final class BladeState {

	/**
	 * The stack is the only state held, so each access re-reads its components and sees writes
	 * made through any other view.
	 */
	private final ItemStack stack;

	private BladeState(ItemStack stack) {
		this.stack = stack;
	}

	/** A state view over {@code stack}; the components need not be present yet. */
	public static BladeState of(ItemStack stack) {
		return new BladeState(stack);
	}

	/** True if {@code stack} is a blade, i.e. carries a {@link BladeProfile} component. */
	public static boolean has(ItemStack stack) {
		return stack.has(BladeComponents.BLADE_PROFILE);
	}

	/**
	 * An absent component reads as BladeProfile.DEFAULT, so profile getters work on any stack,
	 * blade or not.
	 */
	private BladeProfile profile() {
		return stack.getOrDefault(BladeComponents.BLADE_PROFILE, BladeProfile.DEFAULT);
	}

	public BladeActivity activity() {
		return stack.getOrDefault(BladeComponents.BLADE_ACTIVITY, BladeActivity.DEFAULT);
	}

	private void putProfile(BladeProfile next) {
		// Writes only when the value differs. Setting a default-equal value on a stack without the
		// component therefore leaves it absent, and has() keeps returning false.
		if (!next.equals(this.profile()))
			this.stack.set(BladeComponents.BLADE_PROFILE, next);
	}

	private void putActivity(BladeActivity next) {
		if (!next.equals(this.activity())) {
			this.stack.set(BladeComponents.BLADE_ACTIVITY, next);
		}
	}

	public long getLastActionTime() {
		return activity().lastActionTime();
	}

	public void setLastActionTime(long lastActionTime) {
		// Each activity setter follows this pattern: read the current value, change one field,
		// write back. Fields that are not touched keep what is stored.
		putActivity(activity().withLastActionTime(lastActionTime));
	}

	/** Ticks since the last recorded blade action, never negative; one tick more on the client. */
	public long getElapsedTime(LivingEntity user) {
		// Example: game time 105 and last action 100 give 5 on the server and 6 on the client. A
		// last action of 110 clamps to 0 on the server and gives 1 on the client.
		long ticks = Math.max(0L, user.level().getGameTime() - this.getLastActionTime());
		if (user.level().isClientSide()) {
			ticks = Math.max(0L, ticks + 1L);
		}
		return ticks;
	}

	public int getTargetEntityId() {
		return activity().targetEntityId();
	}

	public void setTargetEntityId(int id) {
		putActivity(activity().withTargetEntityId(id));
	}

	public void setTargetEntityId(Entity target) {
		// -1 marks "no target"; getTargetEntity maps any negative id to null without querying the
		// level.
		setTargetEntityId(target != null ? target.getId() : -1);
	}

	/** Resolves the stored target id to an entity in {@code world}, or null. */
	public Entity getTargetEntity(Level world) {
		int id = getTargetEntityId();
		return id < 0 ? null : world.getEntity(id);
	}

	public boolean onClick() {
		return activity().onClick();
	}

	public void setOnClick(boolean onClick) {
		putActivity(activity().withOnClick(onClick));
	}

	public float getFallDecreaseRate() {
		return activity().fallDecreaseRate();
	}

	public void setFallDecreaseRate(float fallDecreaseRate) {
		putActivity(activity().withFallDecreaseRate(fallDecreaseRate));
	}

	/** Whether the stored charge flag is set. */
	public boolean isCharged() {
		return activity().isCharged();
	}

	public void setCharged(boolean charged) {
		putActivity(activity().withCharged(charged));
	}

	public int getFullChargeTicks(LivingEntity user) {
		// Fixed at 9 ticks whatever the user.
		return 9;
	}

	/** Whether this use has held long enough (per {@link #getFullChargeTicks}). */
	public boolean isCharged(LivingEntity user) {
		// Strictly greater than the threshold: 9 ticks of use gives false and 10 gives true.
		return getFullChargeTicks(user) < user.getTicksUsingItem();
	}

	public float getAttackAmplifier() {
		return activity().attackAmplifier();
	}

	public void setAttackAmplifier(float attackAmplifier) {
		putActivity(activity().withAttackAmplifier(attackAmplifier));
	}

	public String getComboSeqName() {
		return activity().currentCombo();
	}

	public void setComboSeqName(String comboName) {
		// A null name is stored as "none", so the stored combo is never null.
		putActivity(activity().withCurrentCombo(comboName != null ? comboName : "none"));
	}

	public String getLastPosHash() {
		return activity().lastPosHash();
	}

	public void setLastPosHash(String lastPosHash) {
		// A null hash is stored as the empty string.
		putActivity(activity().withLastPosHash(lastPosHash != null ? lastPosHash : ""));
	}

	/** Whether the shield flag is set. */
	public boolean hasShield() {
		return activity().hasShield();
	}

	public void setHasShield(boolean hasShield) {
		putActivity(activity().withHasShield(hasShield));
	}

	public boolean isBroken() {
		return activity().isBroken();
	}

	public void setBroken(boolean broken) {
		putActivity(activity().withBroken(broken));
	}

	public int getKillCount() {
		return activity().killCount();
	}

	public void setKillCount(int killCount) {
		putActivity(activity().withKillCount(killCount));
	}

	public int getSoulPoints() {
		return activity().soulPoints();
	}

	public void setSoulPoints(int soulPoints) {
		putActivity(activity().withSoulPoints(soulPoints));
	}

	/** Returns the stored damage clamped to {@code [0, 1]}. */
	public float getDamage() {
		return clampDamage(activity().damage());
	}

	public void setDamage(float damage) {
		// NaN must be rejected here because Math.max and Math.min return NaN, so it would pass
		// through clampDamage unchanged.
		if (Float.isNaN(damage)) {
			throw new IllegalArgumentException("damage must not be NaN");
		}
		// An unsealed blade at zero damage drops its broken flag.
		if (!isSealed() && damage <= 0.0F) {
			// The broken flag is written first. The damage write below re-reads the activity, so
			// both changes survive.
			this.setBroken(false);
		}
		// Example: 1.5 is stored as 1.0. A value of -0.2 is stored as 0.0, and the broken flag is
		// also cleared if the blade is unsealed.
		putActivity(activity().withDamage(clampDamage(damage)));
	}

	public float getDurabilityForDisplay() {
		return getDamage();
	}

	private static float clampDamage(float damage) {
		// Example: -3 gives 0, 0.4 stays 0.4, and 7 gives 1.
		return Math.max(0.0F, Math.min(damage, 1.0F));
	}

	/* ---- profile ---- */

	public String getTranslationKey() {
		return profile().translationKey();
	}

	public void setTranslationKey(String translationKey) {
		putProfile(profile().withTranslationKey(translationKey != null ? translationKey : ""));
	}

	public Optional<Identifier> getModel() {
		return profile().model();
	}

	public void setModel(Identifier model) {
		putProfile(profile().withModel(Optional.ofNullable(model)));
	}

	public Optional<Identifier> getTexture() {
		return profile().texture();
	}

	public void setTexture(Identifier texture) {
		putProfile(profile().withTexture(Optional.ofNullable(texture)));
	}

	/** Effect color as 24-bit RGB. */
	public int getEffectColor() {
		// The high byte is dropped on read as well, so a stored 0x80FF0000 reads as 0xFF0000.
		return profile().effectColor() & 0x00FFFFFF;
	}

	/** Sets the 24-bit RGB effect color. */
	public void setEffectColor(int rgb) {
		putProfile(profile().withEffectColor(rgb & 0x00FFFFFF));
	}

	public int getColorCode() {
		// Forces full alpha: an effect color of 0x00FF00 gives 0xFF00FF00.
		return 0xFF000000 | getEffectColor();
	}

	public void setColorCode(int colorCode) {
		// The alpha bits of colorCode are lost through setEffectColor's mask, so getColorCode
		// always reports alpha 0xFF.
		setEffectColor(colorCode);
	}

	public boolean isEffectColorInverse() {
		return profile().effectColorInverse();
	}

	public void setEffectColorInverse(boolean effectColorInverse) {
		putProfile(profile().withEffectColorInverse(effectColorInverse));
	}

	public CarryType getCarryType() {
		// An empty Optional reads as NONE. Passing null to setCarryType empties it.
		return profile().carryType().orElse(CarryType.NONE);
	}

	public void setCarryType(CarryType carryType) {
		putProfile(profile().withCarryType(Optional.ofNullable(carryType)));
	}

	public Rarity getRarity() {
		// An empty Optional reads as COMMON.
		return profile().rarity().orElse(Rarity.COMMON);
	}

	public void setRarity(Rarity rarity) {
		putProfile(profile().withRarity(Optional.ofNullable(rarity)));
	}

	public Vec3 getAdjust() {
		return profile().adjust();
	}

	public void setAdjust(Vec3 adjust) {
		// A null adjust is stored as Vec3.ZERO.
		putProfile(profile().withAdjust(adjust != null ? adjust : Vec3.ZERO));
	}

	public String getSlashArtsKey() {
		// Returns null rather than an Optional when unset. The combo root names and the owner
		// getter behave the same way.
		return profile().slashArtsKey().orElse(null);
	}

	public List<String> getEffects() {
		return profile().effects();
	}

	public void setSlashArtsKey(String key) {
		putProfile(profile().withSlashArtsKey(Optional.ofNullable(key)));
	}

	public void setEffects(List<String> effects) {
		// Unlike the other profile setters, the list is passed on as given, with no substitute for
		// null.
		putProfile(profile().withEffects(effects));
	}

	public String getComboRootName() {
		return profile().comboRootName().orElse(null);
	}

	public void setComboRootName(String comboRootName) {
		putProfile(profile().withComboRootName(Optional.ofNullable(comboRootName)));
	}

	public String getComboRootAirName() {
		return profile().comboRootAirName().orElse(null);
	}

	public void setComboRootAirName(String comboRootAirName) {
		putProfile(profile().withComboRootAirName(Optional.ofNullable(comboRootAirName)));
	}

	public RangeAttack getRangeAttackType() {
		return profile().rangeAttackType();
	}

	public void setRangeAttackType(RangeAttack rangeAttackType) {
		putProfile(profile().withRangeAttackType(rangeAttackType != null ? rangeAttackType : RangeAttack.NONE));
	}

	public float getBaseAttackModifier() {
		return profile().baseAttackModifier();
	}

	public void setBaseAttackModifier(float baseAttackModifier) {
		putProfile(profile().withBaseAttackModifier(baseAttackModifier));
	}

	public int getRefine() {
		return profile().refine();
	}

	public void setRefine(int refine) {
		putProfile(profile().withRefine(refine));
	}

	public UUID getOwner() {
		return profile().owner().orElse(null);
	}

	public void setOwner(UUID owner) {
		putProfile(profile().withOwner(Optional.ofNullable(owner)));
	}

	/** The blade's stable per-instance uuid, lazily assigned on first access. */
	public UUID getUniqueId() {
		// A getter that can write: when the stored id equals NIL_UUID, a random id is generated
		// and stored. Later calls on the same stack then return that id.
		UUID id = profile().uniqueId();
		if (BladeProfile.NIL_UUID.equals(id)) {
			id = UUID.randomUUID();
			putProfile(profile().withUniqueId(id));
		}
		return id;
	}

	public void setUniqueId(UUID uniqueId) {
		// Null is refused with a NullPointerException rather than mapped to NIL_UUID.
		putProfile(profile().withUniqueId(Objects.requireNonNull(uniqueId, "uniqueId")));
	}

	public boolean isSealed() {
		return profile().isSealed();
	}

	public void setSealed(boolean sealed) {
		putProfile(profile().withSealed(sealed));
	}

	public boolean isNoScabbard() {
		return profile().isNoScabbard();
	}

	public void setNoScabbard(boolean noScabbard) {
		putProfile(profile().withNoScabbard(noScabbard));
	}

	public boolean isDestructable() {
		return profile().isDestructable();
	}

	public void setDestructable(boolean destructable) {
		putProfile(profile().withDestructable(destructable));
	}

	public boolean isDefaultBewitched() {
		return profile().isDefaultBewitched();
	}

	public void setDefaultBewitched(boolean defaultBewitched) {
		putProfile(profile().withDefaultBewitched(defaultBewitched));
	}

	public boolean hasEnergy() {
		// Always true; nothing is read from the stack.
		return true;
	}

}

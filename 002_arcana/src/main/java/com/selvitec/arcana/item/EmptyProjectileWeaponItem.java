/*
 * Projectile weapon base that accepts no ammunition and fires nothing. Both support predicates
 * reject every stack, range and durability cost are zero, and the two shooting hooks have empty
 * bodies. Only createProjectile reaches the vanilla parent, and customArrow returns its arrow
 * unchanged.
 */
package com.selvitec.arcana.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyProjectileWeaponItem extends ProjectileWeaponItem {

	public EmptyProjectileWeaponItem(Item.Properties pProperties) {
		// Properties go through ItemBase.withRegisteredId before reaching the parent, as with the
		// mod's other items.
		super(ItemBase.withRegisteredId(pProperties));
	}

	@NotNull
	public Predicate<ItemStack> getAllSupportedProjectiles() {
		// Rejecting every stack means no inventory item ever counts as ammunition for this weapon.
		return s->false;
	}

	public int getDefaultProjectileRange() {
		return 0;
	}

	protected void shootProjectile(LivingEntity pShooter, Projectile pProjectile, int pIndex, float pVelocity, float pInaccuracy, float pAngle, @Nullable LivingEntity pTarget) {

	}

	@NotNull
	public Predicate<ItemStack> getSupportedHeldProjectiles() {
		return s->false;
	}

	/**
	 * Zero durability cost per shot.
	 */
	protected int getDurabilityUse(ItemStack pStack) {
		return 0;
	}

	@NotNull
	public ItemStack getDefaultCreativeAmmo(@Nullable Player player, ItemStack bow) {
		// Creative mode gets no default ammunition either.
		return ItemStack.EMPTY;
	}

	@NotNull
	public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
		return arrow;
	}

	@NotNull
	@Override
	protected Projectile createProjectile(Level pLevel, LivingEntity pShooter, ItemStack pWeapon, ItemStack pAmmo, boolean pIsCrit) {
		return super.createProjectile(pLevel, pShooter, pWeapon, pAmmo, pIsCrit);
	}

	/**
	 * Empty body: nothing is spawned or launched, whatever projectile list or target is passed.
	 */
	protected void shoot(ServerLevel pLevel, LivingEntity pShooter, InteractionHand pHand, ItemStack pWeapon, List<ItemStack> pProjectileItems, float pVelocity, float pInaccuracy, boolean pIsCrit, @Nullable LivingEntity pTarget) {

	}
}

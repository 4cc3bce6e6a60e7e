// Stand-in for Minecraft's ProjectileWeaponItem: an item (bow, crossbow) that shoots ammunition it finds.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.level.Level;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = s -> s.is(Items.ARROW);

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    /** Ammunition that may be in the inventory. */
    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    /** Ammunition that may be held in a hand; defaults to the inventory kinds. */
    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public abstract int getDefaultProjectileRange();

    /** The ammunition in the off hand, else the main hand, that the predicate accepts; EMPTY otherwise. */
    public static ItemStack getHeldProjectile(LivingEntity entity, Predicate<ItemStack> predicate) {
        if (predicate.test(entity.getItemInHand(InteractionHand.OFF_HAND))) {
            return entity.getItemInHand(InteractionHand.OFF_HAND);
        }
        return predicate.test(entity.getItemInHand(InteractionHand.MAIN_HAND)) ? entity.getItemInHand(InteractionHand.MAIN_HAND) : ItemStack.EMPTY;
    }

    protected int getDurabilityUse(ItemStack stack) {
        return 1;
    }

    /** A plain arrow from the ammunition, shot by the shooter. */
    protected Projectile createProjectile(Level level, LivingEntity shooter, ItemStack weapon, ItemStack ammo, boolean crit) {
        Arrow arrow = new Arrow(level, shooter, ammo.copyWithCount(1), weapon);
        if (crit) {
            arrow.setCritArrow(true);
        }
        return arrow;
    }

    protected void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity, float inaccuracy, float angle, LivingEntity target) {
        projectile.shootFromRotation(shooter, shooter.getXRot(), shooter.getYRot() + angle, 0.0F, velocity, inaccuracy);
    }

    /** Shoots one projectile per ammunition stack. */
    protected void shoot(ServerLevel level, LivingEntity shooter, InteractionHand hand, ItemStack weapon, List<ItemStack> ammo,
            float velocity, float inaccuracy, boolean crit, LivingEntity target) {
        for (int i = 0; i < ammo.size(); i++) {
            ItemStack a = ammo.get(i);
            if (a.isEmpty()) {
                continue;
            }
            Projectile projectile = createProjectile(level, shooter, weapon, a, crit);
            shootProjectile(shooter, projectile, i, velocity, inaccuracy, 0.0F, target);
            level.addFreshEntity(projectile);
            weapon.hurtAndBreak(getDurabilityUse(weapon), shooter, hand);
        }
    }

    public ItemStack getDefaultCreativeAmmo(Player player, ItemStack weapon) {
        return new ItemStack(Items.ARROW);
    }

    public AbstractArrow customArrow(AbstractArrow arrow, ItemStack projectileStack, ItemStack weaponStack) {
        return arrow;
    }
}

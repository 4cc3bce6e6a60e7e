// Stand-in for Minecraft's Arrow: the plain arrow.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's Arrow, it holds no potion contents, so it cannot be tipped or apply effects
 * on hit.
 */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack firedFromWeapon) {
        super(net.minecraft.world.entity.EntityTypes.ARROW, owner, level, pickupItem, firedFromWeapon);
    }

    public Arrow(Level level, double x, double y, double z, ItemStack pickupItem, ItemStack firedFromWeapon) {
        super(net.minecraft.world.entity.EntityTypes.ARROW, x, y, z, level, pickupItem, firedFromWeapon);
    }

    @Override
    protected ItemStack getPickupItem() {
        ItemStack origin = getPickupItemStackOrigin();
        return origin.isEmpty() ? new ItemStack(Items.ARROW) : origin.copy();
    }
}

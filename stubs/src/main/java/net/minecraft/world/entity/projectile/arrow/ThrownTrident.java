// Stand-in for Minecraft's ThrownTrident: a thrown trident, which flies like an arrow.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
        super(type, level);
    }

    @Override
    protected ItemStack getPickupItem() {
        return getPickupItemStackOrigin().copy();
    }
}

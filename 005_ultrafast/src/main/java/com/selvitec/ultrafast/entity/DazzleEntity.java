/*
 * Flashbang projectile that inherits flight and bouncing from ThrowableEntity. When that base
 * class calls onImpact, it applies DazzleBlast once on the server with the dazzle settings it was
 * given, then removes itself. getItem supplies a fresh dazzle-charge stack as the item it shows.
 */
package com.selvitec.ultrafast.entity;

import com.selvitec.ultrafast.explosion.DazzleBlast;
import com.selvitec.ultrafast.item.UltraFastItems;
import com.selvitec.ultrafast.throwable.DazzleThrowableData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Thrown flashbang: detonates on impact with {@link DazzleBlast}. */
public class DazzleEntity extends ThrowableEntity implements ItemSupplier {
    private DazzleThrowableData.DazzleData dazzle = new DazzleThrowableData.DazzleData();
    private boolean detonated = false;

    public DazzleEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setDazzle(DazzleThrowableData.DazzleData dazzle) {
        this.dazzle = dazzle;
    }

    public boolean hasDetonated() {
        return detonated;
    }

    @Override
    public ItemStack getItem() {
        return new ItemStack(UltraFastItems.DAZZLE_CHARGE);
    }

    @Override
    protected void onImpact() {
        detonate();
    }

    public void detonate() {
        // The detonated flag turns repeat calls into no-ops, and the blast runs only where the
        // level is a ServerLevel, so clients never detonate.
        if (detonated || !(level() instanceof ServerLevel server)) {
            return;
        }
        detonated = true;
        DazzleBlast.apply(server, this, position(), dazzle);
        discard();
    }
}

// Stand-in for Minecraft's FireworkRocketEntity: a rocket that rises and bursts.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Rises and speeds up, then just vanishes after a fixed 30 ticks; Minecraft's rockets last by
 * flight duration plus chance and explode.
 */
public class FireworkRocketEntity extends Projectile {
    private ItemStack stack = ItemStack.EMPTY;
    private int life;
    private int lifetime = 30;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        this.stack = stack.copy();
        setOwner(shooter);
        if (shooter != null) {
            setPos(shooter.getX(), shooter.getY(), shooter.getZ());
        }
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.FIREWORK_ROCKET, level);
        this.stack = stack.copy();
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().multiply(1.15, 1.0, 1.15).add(0, 0.04, 0));
        setPos(position().add(getDeltaMovement()));
        if (!level().isClientSide() && ++life > lifetime) {
            discard();
        }
    }
}

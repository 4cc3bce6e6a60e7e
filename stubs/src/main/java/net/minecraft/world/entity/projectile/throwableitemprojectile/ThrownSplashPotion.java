// Stand-in for Minecraft's ThrownSplashPotion: a thrown potion that splashes its effects where it lands.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ThrownSplashPotion extends Projectile {
    private ItemStack item = ItemStack.EMPTY;

    public ThrownSplashPotion(EntityType<? extends ThrownSplashPotion> type, Level level) {
        super(type, level);
    }

    public ThrownSplashPotion(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.SPLASH_POTION, level);
        this.item = item.copy();
        setPos(x, y, z);
    }

    public ThrownSplashPotion(Level level, LivingEntity owner, ItemStack item) {
        this(level, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), item);
        setOwner(owner);
    }

    public ItemStack getItem() {
        return item;
    }

    /** Falls; on touching a block or the ground, it splashes. */
    @Override
    public void tick() {
        super.tick();
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -0.05, 0));
        setPos(position().add(getDeltaMovement()));
        if (!level().isClientSide() && (onGround() || !level().getBlockState(blockPosition()).isAir())) {
            splash();
            discard();
        }
    }

    /** The potion's effects are not modelled by the stand-in's PotionContents, so the splash only breaks the bottle. */
    private void splash() {
    }
}

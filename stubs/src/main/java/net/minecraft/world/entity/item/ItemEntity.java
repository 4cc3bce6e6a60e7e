// Stand-in for Minecraft's ItemEntity: an item stack lying in the world, falling with gravity.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        setItem(stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack);
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        // Never merges with nearby stacks of the same item, unlike Minecraft.
        move(MoverType.SELF, getDeltaMovement());
        // Slows by 0.98 on every axis with no extra ground friction, unlike Minecraft.
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (getItem().isEmpty() || tickCount >= 6000 && !unlimitedLifetime) discard();
    }

    /** An item made to resist fire floats through fire and lava unharmed. */
    @Override
    public boolean fireImmune() {
        var resists = getItem().get(net.minecraft.core.component.DataComponents.DAMAGE_RESISTANT);
        return resists != null && damageSources().inFire().is(resists) || super.fireImmune();
    }

    private boolean unlimitedLifetime;

    /** The item never despawns with age. */
    public void setUnlimitedLifetime() {
        unlimitedLifetime = true;
    }

    public java.util.UUID thrower;

    public void setThrower(Entity entity) {
        this.thrower = entity == null ? null : entity.getUUID();
    }

    public Entity getOwner() {
        return thrower == null ? null : level().getEntity(thrower);
    }

    public boolean hurtServer(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Any hit that gets past these checks destroys the item at once, unlike Minecraft, where
        // items have health that damage wears down.
        if (isRemoved() || getItem().isEmpty() || isInvulnerableToBase(source)) {
            return false;
        }
        ItemStack stack = getItem();
        discard();
        stack.getItem().onDestroyed(this);
        return true;
    }
}

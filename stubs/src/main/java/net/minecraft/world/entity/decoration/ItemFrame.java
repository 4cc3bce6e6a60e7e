// Stand-in for Minecraft's ItemFrame: a frame on a block face that shows one item, turned in eighths.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ItemFrame extends HangingEntity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemFrame.class, EntityDataSerializers.ITEM_STACK);
    private static final EntityDataAccessor<Integer> DATA_ROTATION = SynchedEntityData.defineId(ItemFrame.class, EntityDataSerializers.INT);
    public static final int NUM_ROTATIONS = 8;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level, BlockPos pos, Direction direction) {
        super(type, level, pos);
        setDirection(direction);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ITEM, ItemStack.EMPTY);
        builder.define(DATA_ROTATION, 0);
    }

    /**
     * Only passes the update on, unlike Minecraft, which here points the newly shown item back at
     * its frame.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
    }

    public ItemStack getItem() {
        return entityData.get(DATA_ITEM);
    }

    public void setItem(ItemStack stack) {
        entityData.set(DATA_ITEM, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    public int getRotation() {
        return entityData.get(DATA_ROTATION);
    }

    public void setRotation(int rotation) {
        entityData.set(DATA_ROTATION, Math.floorMod(rotation, NUM_ROTATIONS));
    }

    /** An empty frame takes one of the held item; a filled one turns its item. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        ItemStack held = player.getItemInHand(hand);
        if (getItem().isEmpty()) {
            if (held.isEmpty()) return InteractionResult.PASS;
            if (!level().isClientSide()) {
                setItem(held);
                if (!player.hasInfiniteMaterials()) held.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        // Turning plays no sound and tells no neighbouring blocks, unlike Minecraft.
        if (!level().isClientSide()) setRotation(getRotation() + 1);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (!getItem().isEmpty()) output.store("Item", ItemStack.CODEC, getItem());
        // No drop chance, invisibility or fixed flag is saved, unlike Minecraft.
        output.putByte("ItemRotation", (byte) getRotation());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        setRotation(input.getByteOr("ItemRotation", (byte) 0));
    }
}

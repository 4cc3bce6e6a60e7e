/*
 * An item frame variant that shows a blade and records a stand type item, which it drops instead
 * of an item frame. The stand type sits in the synced DATA_STAND_TYPE slot and is mirrored into
 * currentType: setStandType does this on the server, and onSyncedDataUpdated does it on the
 * client. Saves store it as a registry key string, together with the pose ordinal. Server-side
 * interaction cycles the pose, exchanges the displayed item with the player's hand, or rotates the
 * displayed item.
 */
package com.selvitec.blade.entity;

import com.selvitec.blade.state.BladeState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class PlacePreviewEntity extends ItemFrame {
    /**
     * Carries the stand type as an item stack so that clients receive it; an empty stack means no
     * type.
     */
    private static final EntityDataAccessor<ItemStack> DATA_STAND_TYPE = SynchedEntityData.defineId(PlacePreviewEntity.class, EntityDataSerializers.ITEM_STACK);

    public Item currentType = null;

    /**
     * Assigned only here, so getBlockState always returns sand's default state.
     */
    private BlockState tile = Blocks.SAND.defaultBlockState();

    public PlacePreviewEntity(EntityType<? extends PlacePreviewEntity> type, Level level) {
        super(type, level);
    }

    public PlacePreviewEntity(EntityType<? extends PlacePreviewEntity> type, Level level, BlockPos pos, Direction dir) {
        super(type, level, pos, dir);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STAND_TYPE, ItemStack.EMPTY);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_STAND_TYPE.equals(accessor)) {
            // Keeps the client's copy of currentType in step with the value the server sent.
            currentType = getEntityData().get(DATA_STAND_TYPE).getItem();
        }
    }


    public void setStandType(Item type) {
        currentType = type;
        getEntityData().set(DATA_STAND_TYPE, type == null ? ItemStack.EMPTY : new ItemStack(type));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        String standTypeStr = "";
        if(currentType != null) {
            standTypeStr = BuiltInRegistries.ITEM.getKey(currentType).toString();
        }
        output.putString("stand_type", standTypeStr);
        output.putByte("pose", (byte)this.getPose().ordinal());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setStandType(BuiltInRegistries.ITEM.getValue(Identifier.parse(input.getStringOr("stand_type", ""))));
        // Taking the stored ordinal modulo the number of poses wraps a value past the last pose
        // back into the enum instead of indexing beyond its end.
        this.setPose(Pose.values()[input.getByteOr("pose", (byte)0) % Pose.values().length]);
    }

    public static PlacePreviewEntity createInstanceFromPos(Level level, BlockPos placePos, Direction dir, Item type) {
        // The entity is only constructed, not added to the level; the caller has to spawn it.
        PlacePreviewEntity e = new PlacePreviewEntity(StandEntities.PLACE_PREVIEW, level, placePos, dir);
        e.setStandType(type);
        return e;
    }

    /**
     * Drops the stand type item in place of the vanilla item frame; drops nothing when no stand type is set.
     */
    @Override
    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        // Only the item frame drop is replaced; any other stack, such as the displayed item,
        // passes through unchanged.
        if (stack.getItem() == Items.ITEM_FRAME) {
            if (currentType == null || currentType == Items.AIR) return null;
            stack = new ItemStack(currentType);
        }
        return super.spawnAtLocation(level, stack);
    }

    /**
     * First layer of player interaction
     */
    @Override
    public net.minecraft.world.InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        net.minecraft.world.InteractionResult result = net.minecraft.world.InteractionResult.PASS;
        if (!this.level().isClientSide()) {
            ItemStack itemstack = player.getItemInHand(hand);
            // Sneaking while something is displayed moves to the next pose, wrapping from the last
            // ordinal to the first.
            if (player.isShiftKeyDown() && !this.getItem().isEmpty()) {
                Pose current = this.getPose();
                int newIndex = (current.ordinal() + 1) % Pose.values().length;
                this.setPose(Pose.values()[newIndex]);
                result = net.minecraft.world.InteractionResult.SUCCESS;
            } else if (!itemstack.isEmpty() && BladeState.has(itemstack) || itemstack.isEmpty() && !this.getItem().isEmpty()) {
                if (this.getItem().isEmpty()) {
                    result = super.interact(player, hand, location);
                } else {
                    // The shown item is copied and the frame cleared first, so the vanilla handler
                    // sees an empty frame and can take the held stack. The copy then replaces the
                    // hand contents, swapping a held blade with the displayed one or handing it to
                    // an empty hand.
                    ItemStack displayed = this.getItem().copy();

                    this.setItem(ItemStack.EMPTY);
                    result = super.interact(player, hand, location);

                    player.setItemInHand(hand, displayed);
                }
            } else {
                // Any other held item, or an empty hand at an empty frame, turns the displayed
                // item one step instead.
                playSound(SoundEvents.ITEM_FRAME_ROTATE_ITEM, 1.0F, 1.0F);
                this.setRotation(this.getRotation() + 1);
                result = InteractionResult.SUCCESS;
            }
        }
        return result;
    }

    public BlockState getBlockState() {
        return tile;
    }

}

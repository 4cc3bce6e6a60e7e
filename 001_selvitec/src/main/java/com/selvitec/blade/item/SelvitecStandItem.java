/*
 * Places a stand entity when used on a block, either on the floor or on a wall, depending on a
 * flag fixed at construction. useOn targets the block next to the clicked face, checks the face
 * with mayPlace, builds the entity through SelvitecStandEntity.createInstanceFromPos and, if it
 * survives there, spawns it on the server and takes one item from the held stack.
 */
package com.selvitec.blade.item;

import com.selvitec.blade.entity.SelvitecStandEntity;
import com.selvitec.blade.entity.StandEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.HangingEntityItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class SelvitecStandItem extends HangingEntityItem {

    /**
     * Selects the face rule in mayPlace.
     */
    private final boolean isWallType;

    // default: floor
    public SelvitecStandItem(Item.Properties properties) {
        this(properties, false);
    }

    public SelvitecStandItem(Item.Properties properties, boolean isWallType) {
        // Every stand item uses the SELVITEC_STAND entity type, whatever its wall flag.
        super(StandEntities.SELVITEC_STAND, properties);
        this.isWallType = isWallType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos clickedPos = context.getClickedPos();
        Direction direction = context.getClickedFace();
        // Clicking the top face of the block at (0, 64, 0) gives placePos (0, 65, 0).
        BlockPos placePos = clickedPos.relative(direction);
        Player player = context.getPlayer();
        ItemStack itemstack = context.getItemInHand();

        // With no player, the face and permission checks are skipped entirely.
        if (player != null && !this.mayPlace(player, direction, itemstack, placePos)) {
            return InteractionResult.FAIL;
        } else {
            Level level = context.getLevel();

            HangingEntity stand = SelvitecStandEntity.createInstanceFromPos(level, placePos, direction, this);
            
            if (stand.survives()) {
                // Only the server plays the sound and adds the entity; both sides shrink the
                // stack.
                if (!level.isClientSide()) {
                    stand.playPlacementSound();
                    level.addFreshEntity(stand);
                }
                itemstack.shrink(1);
                return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
            }
            // The stand could not survive here, so no item is used up.
            return InteractionResult.CONSUME;
        }
    }

    /** Wall type goes on horizontal faces only, floor type only on top faces. */
    protected boolean mayPlace(Player player, Direction dir, ItemStack stack, BlockPos pos) {
        // Wall type accepts north, south, east and west; floor type accepts only UP; both also
        // require placePos inside build height and the player's permission there.
        return this.isWallType ? (
            !dir.getAxis().isVertical() && !player.level().isOutsideBuildHeight(pos) && player.mayUseItemAt(pos, dir, stack)
        ) : (
            dir == Direction.UP && !player.level().isOutsideBuildHeight(pos) && player.mayUseItemAt(pos, dir, stack)
        );
    }

}

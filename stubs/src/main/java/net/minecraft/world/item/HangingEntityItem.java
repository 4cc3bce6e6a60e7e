// Stand-in for Minecraft's HangingEntityItem: an item that places a hanging entity (painting, frame) on a block face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class HangingEntityItem extends Item {
    private final EntityType<? extends HangingEntity> type;

    public HangingEntityItem(EntityType<? extends HangingEntity> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    /** Places the entity on the clicked face when it survives there. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        if (player != null && !mayPlace(player, context.getClickedFace(), stack, pos)) return InteractionResult.FAIL;
        Level level = context.getLevel();
        // The entity is only made by type.create and moved into place here. Minecraft's item
        // builds paintings and frames facing the clicked face, applies the stack's entity data and
        // emits a placement game event.
        HangingEntity entity = type.create(level, net.minecraft.world.entity.EntitySpawnReason.SPAWN_ITEM_USE);
        if (entity == null) return InteractionResult.CONSUME;
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        if (!entity.survives()) return InteractionResult.CONSUME;
        if (!level.isClientSide()) {
            entity.playPlacementSound();
            level.addFreshEntity(entity);
        }
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }

    protected boolean mayPlace(Player player, Direction direction, ItemStack stack, BlockPos pos) {
        return !direction.getAxis().isVertical() && player.mayUseItemAt(pos, direction, stack);
    }
}

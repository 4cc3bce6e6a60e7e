// Stand-in for Minecraft's HangingEntity: an entity fixed to a block face (paintings, item frames).
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class HangingEntity extends Entity {
    protected BlockPos pos = BlockPos.ZERO;
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
        super(type, level);
    }

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) {
        this(type, level);
        this.pos = pos;
        setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    public BlockPos getPos() {
        return pos;
    }

    public Direction getDirection() {
        return direction;
    }

    protected void setDirection(Direction direction) {
        this.direction = direction;
        if (direction.getAxis().isHorizontal()) {
            setXRot(0.0F);
            setYRot(direction.get2DDataValue() * 90);
        } else {
            setXRot(-90 * direction.getAxisDirection().getStep());
            setYRot(0.0F);
        }
        xRotO = getXRot();
        yRotO = getYRot();
    }

    /** Whether the block it hangs on still holds it: the block behind must not be air. */
    public boolean survives() {
        // Checks only that the block behind is not air, unlike Minecraft, which also rejects a
        // spot that overlaps another hanging entity.
        return !level().getBlockState(pos.relative(direction.getOpposite())).isAir();
    }

    /**
     * Plays nothing here, and dropItem below drops nothing, unlike Minecraft, where both act.
     */
    public void playPlacementSound() {
    }

    /** Breaks off (drops itself) when a player or a lost support breaks it. */
    public void dropItem(net.minecraft.server.level.ServerLevel level, Entity breaker) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("TileX", pos.getX());
        output.putInt("TileY", pos.getY());
        output.putInt("TileZ", pos.getZ());
        output.putInt("Facing", direction.get3DDataValue());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        pos = new BlockPos(input.getIntOr("TileX", 0), input.getIntOr("TileY", 0), input.getIntOr("TileZ", 0));
        direction = Direction.from3DDataValue(input.getIntOr("Facing", Direction.SOUTH.get3DDataValue()));
    }
}

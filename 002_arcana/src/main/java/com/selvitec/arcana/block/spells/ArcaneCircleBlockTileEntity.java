package com.selvitec.arcana.block.spells;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.tile.ArcaneCircleTickingTileEntity;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An arcane circle drawn on the ground: a flat block that nothing bumps into, drawn by its block
 * entity's renderer rather than a model. Circles whose block entity ticks are ticked here.
 */
public abstract class ArcaneCircleBlockTileEntity<T extends ArcaneCircleTileEntity> extends BlockBase implements EntityBlock {

    /** One pixel high, as the circle lies flat on the block below. */
    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 0.0625, 1);

    public ArcaneCircleBlockTileEntity(String name) {
        super(BlockBehaviour.Properties.of().noCollision().noOcclusion().strength(0.5F), name);
    }

    public abstract Class<T> getTileEntityClass();

    /** This block's entity at {@code pos}; null if there is none of the right type. */
    public T getTileEntity(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return getTileEntityClass().isInstance(be) ? getTileEntityClass().cast(be) : null;
    }

    @Override
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        return (tickLevel, tickPos, tickState, tile) -> {
            if (tile instanceof ArcaneCircleTickingTileEntity ticking) {
                ticking.tick(tickLevel, tickPos, tickState, ticking);
            }
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.create(boundingBox);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}

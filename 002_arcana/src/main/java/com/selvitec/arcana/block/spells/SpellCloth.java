/*
 * Defines a thin floor-covering block that copies white wool's properties and turns off occlusion.
 * One box, the full width of a cell and one-sixteenth of a block tall, serves as its outline,
 * occlusion, collision and interaction shape.
 */
package com.selvitec.arcana.block.spells;

import com.selvitec.arcana.block.BlockBase;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SpellCloth extends BlockBase {

    public SpellCloth() {
        super(BlockBehaviour.Properties.ofFullCopy(Blocks.WOOL.white()).noOcclusion(), "spell_cloth");
    }

    /**
     * Shared by all four shape methods, each of which wraps it in a new VoxelShape. Entities
     * therefore stand 0.0625 blocks above the cell floor, and clicks only hit this slab.
     */
    public static final AABB boundingBox = new AABB(0, 0, 0, 1, 0.0625, 1);

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
        return Shapes.create(boundingBox);
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.create(boundingBox);
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter worldIn, BlockPos pos, CollisionContext context) {
        return Shapes.create(boundingBox);
    }

    @Override
    public VoxelShape getInteractionShape(BlockState state, BlockGetter worldIn, BlockPos pos) {
        return Shapes.create(boundingBox);
    }

}

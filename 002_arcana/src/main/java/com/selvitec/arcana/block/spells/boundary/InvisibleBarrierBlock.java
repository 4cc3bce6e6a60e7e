/*
 * Implements the invisible wall cell of a tangible boundary circle. It never renders, drops
 * nothing, and gives each entity a collision shape chosen from the block entity's caster UUID and
 * whitelist. Entities moving into the cell and projectiles hitting it go through one server-side
 * handler, which records the game time and the side of contact on the block entity. Random ticks
 * check the circle position stored on that entity and remove the cell once the circle is gone,
 * stops performing the barrier, or no longer places its surface here.
 */
package com.selvitec.arcana.block.spells.boundary;

import com.selvitec.arcana.block.BlockTileEntity;
import com.selvitec.arcana.tile.boundary.InvisibleBarrierBlockTileEntity;
import com.selvitec.arcana.tile.boundary.TangibleBoundaryArcaneCircleTileEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.InsideBlockEffectApplier;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class InvisibleBarrierBlock extends BlockTileEntity<InvisibleBarrierBlockTileEntity> {
    public InvisibleBarrierBlock() {
        // Hardness is 5 and blast resistance is 10. forceSolidOn keeps the block counted as solid
        // even though it has no occlusion.
        super(BlockBehaviour.Properties.of().forceSolidOn().noOcclusion().strength(5,10F), "invisible_barrier_block");

    }

    /**
     * Returns a fresh empty list, so breaking a barrier cell never yields items.
     */
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        return new ArrayList<>();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /**
     * Projectile hits reuse the entity handler with the hit block's position, so projectiles
     * register contacts the same way walking entities do.
     */
    @Override
    public void onProjectileHit(Level worldIn, BlockState state, BlockHitResult result, Projectile entityIn) {
        handleEntityInside(worldIn, result.getBlockPos(), entityIn);
    }

    @Override
    public RenderShape getRenderShape(BlockState state){
        return RenderShape.INVISIBLE;
    }

    @Override
    public void entityInside(BlockState state, Level worldIn, BlockPos pos, Entity entityIn, InsideBlockEffectApplier effectApplier, boolean isPrecise) {
        handleEntityInside(worldIn, pos, entityIn);
    }
    /**
     * Runs only on the server and only for a live entity. The whitelist and the caster UUID are
     * exempt. Any other entity gets a side picked by testing X, then Y, then Z against the cell's
     * bounds, and the first match wins. For a cell at x=10, an entity at x=9.7 gives WEST. An
     * entity inside all three ranges keeps the NORTH default.
     */
    private void handleEntityInside(Level worldIn, BlockPos pos, Entity entityIn) {
        if (worldIn.isClientSide() || entityIn == null || !entityIn.isAlive()) return;

        UUID entUUID = entityIn.getUUID();
        InvisibleBarrierBlockTileEntity te = (InvisibleBarrierBlockTileEntity) worldIn.getBlockEntity(pos);
        if(te != null) {
            UUID casterUUID = te.getCasterUUID();
            if ((te.whitelist != null && te.whitelist.contains(entUUID)) || entUUID.equals(casterUUID)) {
                return;
            } else {
                Direction side = Direction.NORTH;
                if (entityIn.getX() < pos.getX()) {
                    side = Direction.WEST;
                } else if (entityIn.getX() > pos.getX() + 1) {
                    side = Direction.EAST;
                } else if (entityIn.getY() < pos.getY()) {
                    side = Direction.DOWN;
                } else if (entityIn.getY() > pos.getY() + 1) {
                    side = Direction.UP;
                } else if (entityIn.getZ() < pos.getZ()) {
                    side = Direction.NORTH;
                } else if (entityIn.getZ() > pos.getZ() + 1) {
                    side = Direction.SOUTH;
                }

                // Stores the contact on the block entity. If the position holds no block entity,
                // nothing is recorded.
                te.setTimeOfCollision(worldIn.getGameTime(), side);
            }
        }
    }

    /**
     * A zero-size box, giving a shape that allowed entities and non-entity contexts pass through.
     * It also serves as the occlusion shape.
     */
    AABB collisionCaster = new AABB(0,0,0,0,0,0);
    VoxelShape castershape = Shapes.create(collisionCaster);

    /**
     * The full cell footprint extended half a block above its top, so blocked entities cannot step
     * or jump over a single cell.
     */
    AABB collisionElse = new AABB(0,0,0,1,1.5,1);
    VoxelShape elseshape = Shapes.create(collisionElse);

    /**
     * Returns the tall solid shape for an entity that is neither whitelisted nor the caster. It
     * also returns it for any live crouching entity, so even allowed entities cannot crouch
     * through. Everything else gets the empty shape, including contexts without an entity, dead
     * entities, and positions without a block entity.
     */
    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter reader, BlockPos pos, CollisionContext context) {
        if (context instanceof EntityCollisionContext entityCollisionContext) {
            Entity e = entityCollisionContext.getEntity();
            if(e != null && e.isAlive()) {
                UUID entUUID = e.getUUID();
                InvisibleBarrierBlockTileEntity te = (InvisibleBarrierBlockTileEntity) reader.getBlockEntity(pos);
                if(te != null) {
                    UUID casterUUID = te.getCasterUUID();
                    if ((te.whitelist != null && te.whitelist.contains(entUUID)) || entUUID.equals(casterUUID)) {
                        // entity is allowed

                    } else {
                        return elseshape;
                    }
                }
                if(e.isCrouching()){
                    return elseshape;
                }
            }
        }
        return castershape;
    }

    /**
     * Lets the 1.5-high collision box count above this cell's own space.
     */
    @Override
    public boolean collisionExtendsVertically(BlockState state, BlockGetter world, BlockPos pos, Entity collidingEntity) {
        return true;
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return true;
    }
    /**
     * Keeps the cell only while three things hold: the block at boundaryCircle is a tangible
     * circle entity, that entity still says it should perform the barrier, and this cell lies at
     * the radius distance on at least one axis. With radius 5 and the circle at (0,64,0), a cell
     * at (5,66,2) stays. If the radius becomes 4, no axis matches and the cell turns to air. Any
     * exception thrown while checking also clears the cell.
     */
    @Override
    public void randomTick(BlockState state, ServerLevel world, BlockPos pos, RandomSource rand) {
        if(world.getBlockEntity(pos) instanceof InvisibleBarrierBlockTileEntity barrier){
            try{
                if(world.getBlockEntity(barrier.boundaryCircle) instanceof TangibleBoundaryArcaneCircleTileEntity tangible) {
                    int radius = tangible.getBarrierRadius();
                    boolean onBoundaryFace = radius == Math.abs(pos.getX() - barrier.boundaryCircle.getX()) ||
                            radius == Math.abs(pos.getY() - barrier.boundaryCircle.getY()) ||
                            radius == Math.abs(pos.getZ() - barrier.boundaryCircle.getZ());
                    if(!tangible.shouldIPerformBarrier() || !onBoundaryFace){
                        world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                    }
                } else {
                    world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
                }
            } catch(Exception e){
                world.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
        }

    }

    @Override
    public Class<InvisibleBarrierBlockTileEntity> getTileEntityClass() {
        return InvisibleBarrierBlockTileEntity.class;
    }

    @Nullable
    @Override
    public InvisibleBarrierBlockTileEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
        return new InvisibleBarrierBlockTileEntity(blockPos,blockState);
    }
    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return castershape;
    }

    /**
     * Signals that the shape can change, because getCollisionShape varies per entity.
     */
    @Override
    public boolean hasDynamicShape(){
        return true;
    }
}

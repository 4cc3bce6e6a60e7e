// Stand-in for Minecraft's BlockBehaviour: a block's settings and its state base class.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import java.util.function.ToIntFunction;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final float explosionResistance;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.explosionResistance = properties.explosionResistance;
    }

    public Properties properties() {
        return properties;
    }

    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** A projectile hit the block. */
    protected void onProjectileHit(Level level, BlockState state, BlockHitResult hit, net.minecraft.world.entity.projectile.Projectile projectile) {
    }

    /** The state turned by a rotation (placed templates); unchanged by default. */
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state;
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** The settings a block is built from. */
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        boolean requiresCorrectToolForDrops;
        boolean randomTicks;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        SoundType soundType = SoundType.STONE;
        java.util.function.Function<BlockState, net.minecraft.world.level.material.MapColor> mapColor =
                state -> net.minecraft.world.level.material.MapColor.NONE;
        net.minecraft.world.level.material.PushReaction pushReaction = net.minecraft.world.level.material.PushReaction.NORMAL;

        public static Properties of() {
            return new Properties();
        }

        /** A copy of another block's settings. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties o = block.properties, p = new Properties();
            p.destroyTime = o.destroyTime;
            p.explosionResistance = o.explosionResistance;
            p.hasCollision = o.hasCollision;
            p.canOcclude = o.canOcclude;
            p.isAir = o.isAir;
            p.replaceable = o.replaceable;
            p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.randomTicks = o.randomTicks;
            p.lightEmission = o.lightEmission;
            p.soundType = o.soundType;
            // Map colour and push reaction are left at their defaults here, whereas Minecraft's
            // ofFullCopy carries them over from the source block.
            return p;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties instabreak() {
            return strength(0.0F);
        }

        public Properties explosionResistance(float resistance) {
            this.explosionResistance = Math.max(0.0F, resistance);
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }

        /** A liquid: its block is a fluid's (no shape, replaceable). */
        public Properties liquid() {
            // No liquid flag is set in this stub; Minecraft's Properties records it.
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties randomTicks() {
            this.randomTicks = true;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        public Properties sound(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties noLootTable() {
            // Ignored in this stub, so getDrops still yields the block's item; in Minecraft this
            // leaves the block with no drops.
            return this;
        }

        public Properties mapColor(net.minecraft.world.level.material.MapColor color) {
            this.mapColor = state -> color;
            return this;
        }

        public Properties mapColor(java.util.function.Function<BlockState, net.minecraft.world.level.material.MapColor> color) {
            this.mapColor = color;
            return this;
        }

        public Properties pushReaction(net.minecraft.world.level.material.PushReaction reaction) {
            this.pushReaction = reaction;
            return this;
        }

        /** Whether mobs may spawn on the block; the stand-in spawns no mobs by itself. */
        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> predicate) {
            return this;
        }

        /** Whether the block suffocates entities inside it; the stand-in has no suffocation. */
        public Properties isSuffocating(StatePredicate predicate) {
            return this;
        }

        /** Whether the block is drawn lit regardless of the light around it; nothing is drawn here. */
        public Properties emissiveRendering(StatePredicate predicate) {
            return this;
        }

        /** Whether the block counts as solid whatever its shape. */
        public Properties forceSolidOn() {
            // Ignored here: isSolid still repeats blocksMotion, whereas in Minecraft this makes
            // every state of the block count as solid.
            return this;
        }
    }

    /** What a block state knows of its block's settings. */
    public abstract static class BlockStateBase {
        protected abstract Block owner();

        public net.minecraft.world.MenuProvider getMenuProvider(Level level, BlockPos pos) {
            return owner().getMenuProvider((BlockState) this, level, pos);
        }

        /** What stops entities: the block's collision shape, for a block with collision. */
        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            // Gating on blocksMotion means any state with a fluid collides with nothing here;
            // Minecraft asks the collision shape directly, so waterlogged stairs still collide.
            return blocksMotion() ? getCollisionShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty())
                    : net.minecraft.world.phys.shapes.Shapes.empty();
        }

        public Block getBlock() {
            return owner();
        }

        /** Whether the block may stay where it is (plants need ground, and so on). */
        public boolean canSurvive(net.minecraft.world.level.LevelReader level, BlockPos pos) {
            return owner().canSurvive((BlockState) this, level, pos);
        }

        /** Whether an entity can stand on this face of the block: a solid top. */
        public boolean entityCanStandOnFace(BlockGetter level, BlockPos pos, Entity entity, net.minecraft.core.Direction face) {
            // Only the top face of a blocking state counts here; Minecraft checks whether the
            // collision shape covers the asked face fully, for any face.
            return face == net.minecraft.core.Direction.UP && blocksMotion();
        }

        /** Whether comparators read a signal from this block. */
        public boolean hasAnalogOutputSignal() {
            // Always false in this stub; Minecraft asks the block, so chests, hoppers and similar
            // answer true.
            return false;
        }

        /** Lets the neighbours adjust their shapes to this block; shapes do not depend on neighbours here. */
        public void updateNeighbourShapes(net.minecraft.world.level.LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        }

        public void updateIndirectNeighbourShapes(net.minecraft.world.level.LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        }

        public boolean isAir() {
            return owner().properties().isAir;
        }

        /** Whether entities and rays are stopped by this state: any block with collision. */
        public boolean blocksMotion() {
            // Minecraft derives this from the state's solidity and excludes cobweb and bamboo
            // sapling; here any non-air state with collision and no fluid counts.
            return !isAir() && owner().properties().hasCollision && getFluidState().isEmpty();
        }

        public boolean canOcclude() {
            return owner().properties().canOcclude;
        }

        public boolean isSolid() {
            return blocksMotion();
        }

        public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
            return owner().rotate((BlockState) this, rotation);
        }

        public BlockState mirror(net.minecraft.world.level.block.Mirror mirror) {
            return owner().mirror((BlockState) this, mirror);
        }

        public void onProjectileHit(Level level, BlockState state, BlockHitResult hit, net.minecraft.world.entity.projectile.Projectile projectile) {
            owner().onProjectileHit(level, state, hit, projectile);
        }

        /** Whether the collision shape fills the whole block. */
        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            VoxelShape shape = getCollisionShape(level, pos);
            if (shape.isEmpty()) return false;
            net.minecraft.world.phys.AABB b = shape.bounds();
            // Only the bounding box is tested here, while Minecraft needs the shape itself to fill
            // the cube: stairs span 0 to 1 on each axis, so count as full only here.
            return b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
        }

        /** Whether entities inside suffocate: full solid blocks. */
        public boolean isSuffocating(BlockGetter level, BlockPos pos) {
            return blocksMotion() && isCollisionShapeFullBlock(level, pos);
        }

        /** Whether the face can hold things attached to it: a full collision block. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
            // Ignores face in this stub: a top slab, with bounds from 0.5 to 1 in y, is sturdy on
            // no face here, though Minecraft finds its top face sturdy.
            return isCollisionShapeFullBlock(level, pos);
        }

        public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
            return isCollisionShapeFullBlock(level, pos);
        }

        public boolean canBeReplaced() {
            return owner().properties().replaceable || isAir();
        }

        /** Whether placing with this context may put a block here instead. */
        public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
            return owner().canBeReplaced((BlockState) this, context);
        }

        public float getDestroySpeed(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
            return owner().properties().destroyTime;
        }

        public int getLightEmission() {
            return owner().properties().lightEmission.applyAsInt((BlockState) this);
        }

        public boolean requiresCorrectToolForDrops() {
            return owner().properties().requiresCorrectToolForDrops;
        }

        public SoundType getSoundType() {
            return owner().properties().soundType;
        }

        public net.minecraft.world.level.material.FluidState getFluidState() {
            return owner().getFluidState((BlockState) this);
        }

        public boolean hasBlockEntity() {
            return owner() instanceof net.minecraft.world.level.block.EntityBlock;
        }

        public boolean isRandomlyTicking() {
            return owner().isRandomlyTicking((BlockState) this);
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos) {
            return getShape(level, pos, CollisionContext.empty());
        }

        public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner().getShape((BlockState) this, level, pos, context);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner().onPlace((BlockState) this, level, pos, oldState, movedByPiston);
        }

        public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
            owner().affectNeighborsAfterRemoval((BlockState) this, level, pos, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner().tick((BlockState) this, level, pos, random);
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner().randomTick((BlockState) this, level, pos, random);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity) {
            owner().entityInside((BlockState) this, level, pos, entity);
        }

        /** What a creative pick of this block gives. */
        public ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, boolean includeData) {
            return owner().getCloneItemStack(level, pos, (BlockState) this, includeData);
        }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner().useItemOn(stack, (BlockState) this, level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner().useWithoutItem((BlockState) this, level, hit.getBlockPos(), player, hit);
        }

        public net.minecraft.world.level.block.RenderShape getRenderShape() {
            return owner().getRenderShape((BlockState) this);
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner().getCollisionShape((BlockState) this, level, pos, context);
        }

        /** The shape the camera and light see: the block's collision shape unless it says otherwise. */
        public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
            return owner().getVisualShape((BlockState) this, level, pos, context);
        }

        public int getSignal(BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
            return owner().getSignal((BlockState) this, level, pos, direction);
        }

        public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock,
                                          net.minecraft.world.level.redstone.Orientation orientation, boolean movedByPiston) {
            owner().neighborChanged((BlockState) this, level, pos, neighborBlock, orientation, movedByPiston);
        }

        public BlockState updateShape(net.minecraft.world.level.LevelReader level, net.minecraft.world.level.ScheduledTickAccess ticks,
                                      BlockPos pos, net.minecraft.core.Direction direction, BlockPos neighborPos,
                                      BlockState neighborState, RandomSource random) {
            return owner().updateShape((BlockState) this, level, ticks, pos, direction, neighborPos, neighborState, random);
        }

        public boolean isPathfindable(net.minecraft.world.level.pathfinder.PathComputationType type) {
            return owner().isPathfindable((BlockState) this, type);
        }

        public void entityInside(Level level, BlockPos pos, Entity entity, net.minecraft.world.entity.InsideBlockEffectApplier effects, boolean precise) {
            owner().entityInside((BlockState) this, level, pos, entity, effects, precise);
        }
    }

    /** Blocks draw their model unless they say otherwise. */
    protected net.minecraft.world.level.block.RenderShape getRenderShape(BlockState state) {
        return net.minecraft.world.level.block.RenderShape.MODEL;
    }

    /** A replaceable block may be placed over unless the player holds this block's own item. */
    protected boolean canBeReplaced(BlockState state, net.minecraft.world.item.context.BlockPlaceContext context) {
        return state.canBeReplaced()
                && (context.getItemInHand().isEmpty() || !context.getItemInHand().is(state.getBlock().asItem()));
    }

    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getCollisionShape(state, level, pos, context);
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? getShape(state, level, pos, context) : Shapes.empty();
    }

    /** A neighbouring block changed. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   net.minecraft.world.level.redstone.Orientation orientation, boolean movedByPiston) {
    }

    /** The state this block takes when the neighbour on {@code direction} became {@code neighborState}. */
    protected BlockState updateShape(BlockState state, net.minecraft.world.level.LevelReader level,
                                     net.minecraft.world.level.ScheduledTickAccess ticks, BlockPos pos,
                                     net.minecraft.core.Direction direction, BlockPos neighborPos, BlockState neighborState,
                                     RandomSource random) {
        return state;
    }

    /** Whether a mob may plan a path through this block: blocks without collision only. */
    protected boolean isPathfindable(BlockState state, net.minecraft.world.level.pathfinder.PathComputationType type) {
        // Minecraft's default decides by path type: land and air paths need a collision shape that
        // is not a full block, water paths need water; only blocking motion counts here.
        return !state.blocksMotion();
    }

    /** The stack a creative pick gives: this block's item. */
    protected ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(state.getBlock());
    }

    /** An entity is inside the block; by default the plain form of the hook. */
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity,
                                net.minecraft.world.entity.InsideBlockEffectApplier effects, boolean precise) {
        entityInside(state, level, pos, entity);
    }

    /** Redstone power this block gives toward {@code direction}; 0 unless it is a source. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return 0;
    }

    /** The menu the block opens when used: its block entity's, if that is a menu provider. */
    protected net.minecraft.world.MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Minecraft's default here returns null and only block entity blocks look up their block
        // entity; in this stub every block offers a MenuProvider block entity at pos.
        return level.getBlockEntity(pos) instanceof net.minecraft.world.MenuProvider provider ? provider : null;
    }

    /** A test of a state at a position. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** A test of a state at a position, with one more argument. */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        // Fixed false here; Minecraft's default lets skylight pass when the shape is not a full
        // block and the state holds no fluid.
        return false;
    }

    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Fixed at 1.0 here; Minecraft's default gives 0.2 when the collision shape is a full
        // block.
        return 1.0F;
    }

    protected VoxelShape getOcclusionShape(BlockState state) {
        // Empty in this stub, whereas Minecraft's default returns the block's own shape.
        return net.minecraft.world.phys.shapes.Shapes.empty();
    }

    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return net.minecraft.world.phys.shapes.Shapes.empty();
    }

    protected java.util.List<ItemStack> getDrops(BlockState state, net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        net.minecraft.world.item.Item item = state.getBlock().asItem();
        // Minecraft rolls the block's loot table here; this stub ignores params and gives one of
        // the block's item, or nothing for air or a null item.
        return item == null || state.isAir() ? java.util.List.of() : java.util.List.of(new ItemStack(item));
    }

    protected boolean isRandomlyTicking(BlockState state) {
        return properties.randomTicks;
    }

    public boolean hasDynamicShape() {
        return false;
    }

    protected boolean canSurvive(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return true;
    }
}

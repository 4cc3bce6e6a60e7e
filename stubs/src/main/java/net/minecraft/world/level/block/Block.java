// Stand-in for Minecraft's Block: a block kind with its states and the hooks the game calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import java.util.function.Function;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);

    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Every block state, numbered in the order blocks were made. */
    public static final net.minecraft.core.IdMapper<BlockState> BLOCK_STATE_REGISTRY = new net.minecraft.core.IdMapper<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(block -> BlockState::new);
        registerDefaultState(stateDefinition.any());
        // States are numbered as each block is built, even a block that is never registered; the
        // game numbers states only for registered blocks, once all of them are made.
        for (BlockState state : stateDefinition.getPossibleStates()) {
            BLOCK_STATE_REGISTRY.add(state);
        }
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    /** The block an item places, or air for an item that places none. */
    public static Block byItem(net.minecraft.world.item.Item item) {
        return item instanceof net.minecraft.world.item.BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    @Override
    public Item asItem() {
        // A block with no item gives null here, and the item is found by the block's own id; the
        // game's asItem gives air instead and finds the item that places the block.
        if (item == null) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(this);
            Item found = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
            item = found;
        }
        return item;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : id.toLanguageKey("block");
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    public float getExplosionResistance() {
        return explosionResistance;
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
        return state;
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.Entity entity) {
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }

    /** The state a block item places: the default one unless the block decides from the click. */
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext context) {
        return defaultBlockState();
    }

    /** The state's number in BLOCK_STATE_REGISTRY. */
    public static int getId(BlockState state) {
        return state == null ? 0 : BLOCK_STATE_REGISTRY.getId(state);
    }

    public static BlockState stateById(int id) {
        BlockState state = BLOCK_STATE_REGISTRY.byId(id);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** A shape in pixels (0..16) of the block space. */
    public static net.minecraft.world.phys.shapes.VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return net.minecraft.world.phys.shapes.Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** This block's default state with every property the other state shares copied over. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BlockState withPropertiesOf(BlockState other) {
        BlockState state = defaultBlockState();
        for (var e : other.getValues().entrySet()) {
            if (state.hasProperty(e.getKey())) {
                state = state.setValue((net.minecraft.world.level.block.state.properties.Property) e.getKey(), (Comparable) e.getValue());
            }
        }
        return state;
    }

    public static boolean canSupportRigidBlock(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        // Any state that blocks motion counts here; the game asks whether the top face is sturdy
        // enough for rigid support.
        return level.getBlockState(pos).blocksMotion();
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (!level.isClientSide() && !stack.isEmpty()) {
            // Drops sit at the block centre, unscattered, and no game rule is checked; the game's
            // popResource scatters them and honours the block-drop rule.
            level.addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    public static java.util.List<ItemStack> getDrops(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos,
            net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        // Always one of the block's item, with no loot table, so the tool and the block entity
        // change nothing; the game reads the block's loot table.
        Item item = state.getBlock().asItem();
        return item == null || state.isAir() ? java.util.List.of() : java.util.List.of(new ItemStack(item));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, null);
    }

    public static void dropResources(BlockState state, net.minecraft.world.level.LevelAccessor level, BlockPos pos,
            net.minecraft.world.level.block.entity.BlockEntity blockEntity) {
        if (level instanceof net.minecraft.server.level.ServerLevel server) {
            for (ItemStack drop : getDrops(state, server, pos, blockEntity)) {
                popResource(server, pos, drop);
            }
        }
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos,
            net.minecraft.world.level.block.entity.BlockEntity blockEntity, net.minecraft.world.entity.Entity breaker, ItemStack tool) {
        dropResources(state, level, pos, blockEntity);
    }
}

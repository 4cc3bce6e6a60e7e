// Stand-in for Fabric's BlockApiLookup: finds an API object (e.g. an item storage) at a block.
package net.fabricmc.fabric.api.lookup.v1.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockApiLookup<A, C> {
    private final Identifier id;
    private final Map<BlockEntityType<?>, List<BiFunction<BlockEntity, C, A>>> byBlockEntity = new IdentityHashMap<>();
    private final List<BlockApiProvider<A, C>> fallbacks = new ArrayList<>();

    private BlockApiLookup(Identifier id) {
        this.id = id;
    }

    /**
     * Each call makes a new, empty lookup and ignores both classes, unlike Fabric, which gives one
     * shared lookup per id.
     */
    public static <A, C> BlockApiLookup<A, C> get(Identifier id, Class<A> apiClass, Class<C> contextClass) {
        return new BlockApiLookup<>(id);
    }

    public Identifier getId() {
        return id;
    }

    /** The first non-null object the providers of the block entity's type give, else the fallbacks give, or null. */
    public A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        if (blockEntity == null) {
            blockEntity = level.getBlockEntity(pos);
        }
        // Without a block entity this returns null before any fallback, unlike Fabric, which asks
        // its fallbacks for any block.
        if (blockEntity == null) {
            return null;
        }
        for (BiFunction<BlockEntity, C, A> provider : byBlockEntity.getOrDefault(blockEntity.getType(), List.of())) {
            A found = provider.apply(blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        for (BlockApiProvider<A, C> fallback : fallbacks) {
            A found = fallback.find(level, pos, state, blockEntity, context);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public A find(Level level, BlockPos pos, C context) {
        return find(level, pos, level.getBlockState(pos), level.getBlockEntity(pos), context);
    }

    @SuppressWarnings("unchecked")
    @SafeVarargs
    public final <T extends BlockEntity> void registerForBlockEntity(BiFunction<? super T, C, A> provider, BlockEntityType<T>... types) {
        for (BlockEntityType<T> type : types) {
            byBlockEntity.computeIfAbsent(type, t -> new ArrayList<>()).add((be, ctx) -> provider.apply((T) be, ctx));
        }
    }

    /** Asked, in order, for any block entity whose type's providers give nothing. */
    public void registerFallback(BlockApiProvider<A, C> fallback) {
        fallbacks.add(fallback);
    }

    @FunctionalInterface
    public interface BlockApiProvider<A, C> {
        A find(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context);
    }
}

// Stand-in for Minecraft's ContainerLevelAccess: the block a menu was opened at, if any.
package net.minecraft.world.inventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/**
 * NULL evaluates to empty, so execute does nothing; create applies each function to its fixed
 * level and position.
 */
public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        @Override public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.empty(); }
    };

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override public <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f) { return Optional.ofNullable(f.apply(level, pos)); }
        };
    }

    <T> Optional<T> evaluate(BiFunction<Level, BlockPos, T> f);

    default <T> T evaluate(BiFunction<Level, BlockPos, T> f, T fallback) {
        return evaluate(f).orElse(fallback);
    }

    default void execute(BiConsumer<Level, BlockPos> f) {
        evaluate((level, pos) -> {
            f.accept(level, pos);
            return Optional.empty();
        });
    }
}

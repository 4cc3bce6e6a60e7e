// Stand-in for Minecraft's ServerLevelAccessor: a level on the server side, able to name its ServerLevel.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getLevel().getDifficulty(), getLevel().getDayTime(), 0L, 0F);
    }

    boolean addFreshEntity(Entity entity);

    /** Adds the entity and whatever rides it. */
    default void addFreshEntityWithPassengers(Entity entity) {
        addFreshEntity(entity);
    }

    default boolean canSeeSky(BlockPos pos) {
        return getLevel().canSeeSky(pos);
    }

    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getLevel().getMaxLocalRawBrightness(pos);
    }
}

package com.selvitec.creature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Where a creature may spawn naturally: per dimension a habitat (weight, ground, height band, light
 * and sky), plus the group size and a chance shared by all dimensions.
 */
public class CreatureSpawnRule {

    /** A height given as this value sets no bound. */
    public static final int NO_BOUND = -65;

    /**
     * One dimension's habitat.
     *
     * @param weight     spawn weight in that dimension's biomes
     * @param ground     block tags the spawn must stand on
     * @param maxY       highest spawn height, or {@link #NO_BOUND}
     * @param minY       lowest spawn height, or {@link #NO_BOUND}
     * @param anyLight   spawns in light too; otherwise only where it is dark enough for monsters
     * @param needsSky   must be under open sky
     * @param underground must be out of sight of the sky
     */
    public record Habitat(int weight, List<TagKey<Block>> ground, int maxY, int minY,
                          boolean anyLight, boolean needsSky, boolean underground) {

        boolean allows(ServerLevelAccessor level, BlockPos pos) {
            if (maxY != NO_BOUND && pos.getY() > maxY) return false;
            if (minY != NO_BOUND && pos.getY() < minY) return false;
            BlockState below = level.getBlockState(pos.below());
            if (ground.stream().noneMatch(below::is)) return false;
            boolean sky = level.canSeeSky(pos);
            if (needsSky && !sky) return false;
            if (underground && sky) return false;
            return anyLight || level.getMaxLocalRawBrightness(pos) <= 7;
        }
    }

    private final Habitat overworld;
    private final Map<ResourceKey<Level>, Habitat> others = new HashMap<>();
    private final int minGroup;
    private final int maxGroup;
    private final double chance;

    public CreatureSpawnRule(int weight, int minGroup, int maxGroup, double chance, List<TagKey<Block>> ground,
                             int maxY, int minY, boolean anyLight, boolean needsSky, boolean underground) {
        this.overworld = new Habitat(weight, ground, maxY, minY, anyLight, needsSky, underground);
        this.minGroup = minGroup;
        this.maxGroup = maxGroup;
        this.chance = chance;
    }

    public static TagKey<Block> blockTag(String id) {
        return TagKey.create(Registries.BLOCK, Identifier.parse(id));
    }

    /** Adds the habitat for another dimension; returns this rule, for chaining. */
    public CreatureSpawnRule withHabitat(ResourceKey<Level> dimension, Habitat habitat) {
        others.put(dimension, habitat);
        return this;
    }

    /** The habitat in {@code dimension}: the base one in the overworld, else null when none. */
    public Habitat habitat(ResourceKey<Level> dimension) {
        return Level.OVERWORLD.equals(dimension) ? overworld : others.get(dimension);
    }

    public int minGroup() {
        return minGroup;
    }

    public int maxGroup() {
        return maxGroup;
    }

    /**
     * The placement test. Only natural and world-generation spawns are held to the habitat;
     * eggs, spawners and commands place the creature anywhere.
     */
    public boolean test(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) return true;
        Habitat habitat = habitat(level.getLevel().dimension());
        return habitat != null && habitat.allows(level, pos) && random.nextDouble() < chance;
    }
}

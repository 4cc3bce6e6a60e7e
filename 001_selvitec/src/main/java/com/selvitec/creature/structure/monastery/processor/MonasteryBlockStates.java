/*
 * A weighted choice among block states, with a fallback state. It is decoded from an optional
 * "entries" list and a required "default" state, and its random source is supplied by the caller.
 */
package com.selvitec.creature.structure.monastery.processor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public record MonasteryBlockStates(Optional<List<Entry>> entries, BlockState fallback) {
    /**
     * Each entry covers a slice of [0, 1) in proportion to its weight. With weights 3 and 1, the
     * total is 4, so the first entry covers [0, 0.75) and the second [0.75, 1). An absent list, an
     * empty list, a zero total, or a draw that matches no slice all return the fallback.
     */
    public BlockState choose(RandomSource random) {
        if (entries.isPresent()) {
            float totalWeight = 0.0F;

            for (Entry entry : entries.get()) {
                totalWeight += entry.weight();
            }

            if (totalWeight != 0.0F) {
                final float target = random.nextFloat();
                float bottom = 0.0F;

                for (Entry entry : entries.get()) {
                    if (bottom <= target && target < bottom + entry.weight / totalWeight) {
                        return entry.state;
                    }

                    bottom += entry.weight / totalWeight;
                }
            }
        }

        return fallback;
    }

    public static final MapCodec<MonasteryBlockStates> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Entry.CODEC.listOf().optionalFieldOf("entries").forGetter(MonasteryBlockStates::entries),
            BlockState.CODEC.fieldOf("default").forGetter(MonasteryBlockStates::fallback)
    ).apply(instance, MonasteryBlockStates::new));

    /**
     * Weight is a plain int with no range check; it only matters relative to the other entries'
     * weights.
     */
    public record Entry(BlockState state, int weight) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockState.CODEC.fieldOf("blockState").forGetter(Entry::state),
                Codec.INT.fieldOf("weight").forGetter(Entry::weight)
        ).apply(instance, Entry::new));
    }
}

/*
 * Wraps brewing stand and chiseled bookshelf block models so the world draws them with slots shown
 * empty: all brewing bottles, and the shelf slots ShelfBooks.emptyMask reports for a position.
 * wrap records the original model of each state it sees, and rendering looks up the model of the
 * altered state in that map. Other blocks get their model back unwrapped.
 */
package com.selvitec.cinematic.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.wrapper.WrapperBlockStateModel;
import net.fabricmc.fabric.api.renderer.v1.mesh.QuadEmitter;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/** Wraps brewing stand and chiseled bookshelf models so they render with emptied slots. */
public final class StationModels extends WrapperBlockStateModel {
    /**
     * Keyed by block state; an altered state never wrapped is absent, and lookups then fall back
     * to the wrapped model.
     */
    private static final Map<BlockState, BlockStateModel> MODELS = new ConcurrentHashMap<>();
    private final BlockState state;
    private StationModels(BlockStateModel model, BlockState state) { super(model); this.state = state; }

    public static BlockStateModel wrap(BlockStateModel model, BlockState state) {
        if (!state.is(Blocks.BREWING_STAND) && !state.is(Blocks.CHISELED_BOOKSHELF)) return model;
        MODELS.put(state, model);
        return new StationModels(model, state);
    }

    /**
     * Bit i of the mask clears shelf slot i, so mask 0b000101 empties slots 0 and 2.
     */
    private BlockState displayed(BlockState state, BlockPos pos) {
        if (state.is(Blocks.BREWING_STAND)) {
            for (BooleanProperty property : BrewingStandBlock.HAS_BOTTLE) state = state.setValue(property, false);
        } else {
            int mask = ShelfBooks.emptyMask(pos);
            for (int slot = 0; slot < 6; slot++) if ((mask & 1 << slot) != 0) state = state.setValue((Property) ChiseledBookShelfBlock.SLOT_OCCUPIED_PROPERTIES.get(slot), false);
        }
        return state;
    }

    @Override
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        // Without a position this uses BlockPos.ZERO and the state captured at wrap time.
        MODELS.getOrDefault(displayed(state, BlockPos.ZERO), wrapped).collectParts(random, output);
    }

    @Override
    public void emitQuads(QuadEmitter emitter, BlockAndTintGetter blockView, BlockPos pos, BlockState state, RandomSource random, Predicate<Direction> cullTest) {
        // The world's mesh passes the block's position, so each shelf shows the slots emptied at its own position.
        MODELS.getOrDefault(displayed(state, pos), wrapped).emitQuads(emitter, blockView, pos, state, random, cullTest);
    }

    /**
     * Collects parts into a fresh list.
     */
    public List<BlockStateModelPart> collectParts(RandomSource random) {
        List<BlockStateModelPart> output = new ArrayList<>();
        collectParts(random, output);
        return output;
    }
}

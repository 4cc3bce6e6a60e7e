package com.selvitec.registry;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.MapColor;

/**
 * Tesseract Lattice block. Its map colour follows the {@code HUE} property.
 */
public class TesseractLatticeBlock extends Block {
    /**
     * Seven values, 0 to 6, one per COLORS entry. Widening this range without extending COLORS
     * would make the map colour lookup index past the array.
     */
    public static final IntegerProperty HUE = IntegerProperty.create("hue", 0, 6);

    /** Map colour per hue value, red through purple. */
    private static final MapColor[] COLORS = {
            MapColor.COLOR_RED, MapColor.COLOR_ORANGE, MapColor.COLOR_YELLOW,
            MapColor.COLOR_LIGHT_GREEN, MapColor.COLOR_LIGHT_BLUE, MapColor.COLOR_BLUE,
            MapColor.COLOR_PURPLE
    };

    public TesseractLatticeBlock(BlockBehaviour.Properties properties) {
        // The map colour is chosen per state, so changing the hue also changes how the block shows
        // on maps.
        super(properties.mapColor(state -> COLORS[state.getValue(HUE)]));
        // New blocks start at hue 0, which is red.
        registerDefaultState(this.stateDefinition.any().setValue(HUE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HUE);
    }

    /** A lattice block with the given hue, wrapped into the property's range. */
    public static BlockState withHue(int hue) {
        // floorMod keeps any int within 0 to 6, because setValue rejects values outside the
        // property's range. For example, 9 becomes 2 and -1 becomes 6.
        return SelvitecBlocks.TESSERACT_LATTICE.defaultBlockState().setValue(HUE, Math.floorMod(hue, 7));
    }
}

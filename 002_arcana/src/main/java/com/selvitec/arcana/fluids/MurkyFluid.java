/*
 * Defines the murky fluid type, a slow, water-like fluid, along with its source and flowing
 * variants. Both variants share one property set that links the type, the two fluids, the block
 * and the bucket.
 */
package com.selvitec.arcana.fluids;

import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.fluids.BaseFlowingFluid;
import com.selvitec.arcana.platform.fluids.FluidType;

import java.awt.Color;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LevelReader;

public class MurkyFluid extends FluidType {

    public static Identifier STILL = Identifier.fromNamespaceAndPath("selvitec", "block/murky_still");
    public static Identifier FLOW = Identifier.fromNamespaceAndPath("selvitec", "block/murky_flow");
    public static Color COLOR = new Color(0, 60, 0, 230);

    /**
     * The block and bucket are given as lambdas, so ModBlocks and ModItems are only read when the
     * fluid asks for them, not when this class is initialised.
     */
    private static final BaseFlowingFluid.Properties PROPS = new BaseFlowingFluid.Properties(
            ModFluids.MURKY_FLUID,
            (Supplier) ModFluids.MURKY_STILL,
            (Supplier) ModFluids.MURKY_FLOW
    ).block(() -> ModBlocks.murkyWaterBlock.get())
            .bucket(() -> ModItems.murkyBucket.get());

    public MurkyFluid() {
        super(FluidType.Properties.create()
                .viscosity(1000)
                .isWaterLike(true));
    }

    public static class Flowing extends BaseFlowingFluid.Flowing {

        protected Flowing() {
            super(PROPS);
        }

        @Override
        public int getTickDelay(LevelReader world) {
            return 20;
        }
    }

    public static class Source extends BaseFlowingFluid.Source {

        protected Source() {
            super(PROPS);
        }
    }
}

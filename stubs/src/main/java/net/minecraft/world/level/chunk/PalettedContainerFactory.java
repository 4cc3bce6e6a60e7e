// Stand-in for Minecraft's PalettedContainerFactory: makes a section's empty containers for a world's registries.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PalettedContainerFactory {
    private PalettedContainerFactory() {
    }

    public static PalettedContainerFactory create(RegistryAccess registries) {
        return new PalettedContainerFactory();
    }

    /** A container of air. */
    public PalettedContainer<BlockState> createForBlockStates() {
        return new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    }

    /** A container with no biome set; the stand-in has no biome placement. */
    public PalettedContainer<Holder<Biome>> createForBiomes() {
        return new PalettedContainer<>(null);
    }
}

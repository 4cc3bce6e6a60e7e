// Stand-in for Minecraft's RandomState: a generator's noise set up for one seed; the stand-in's generators use none.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    public net.minecraft.world.level.biome.Climate.Sampler sampler() {
        return net.minecraft.world.level.biome.Climate.Sampler.EMPTY;
    }
}

// Stand-in for Minecraft's density function SamplerContext: where a density function is sampled.
package net.minecraft.world.level.levelgen.densityfunction;

public interface SamplerContext {
    int blockX();

    int blockY();

    int blockZ();
}

// Stand-in for Minecraft's Climate: the climate parameters biome sources sample; the stand-in's sampler is empty.
package net.minecraft.world.level.biome;

public final class Climate {
    private Climate() {
    }

    /** Samples climate at quart positions; the stand-in's generators have no noise, so it samples nothing. */
    public record Sampler() {
        public static final Sampler EMPTY = new Sampler();
    }

    public static Sampler empty() {
        return Sampler.EMPTY;
    }
}

// Stand-in for Minecraft's SampledFloat: a float drawn from some distribution.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public interface SampledFloat {
    float sample(RandomSource random);
}

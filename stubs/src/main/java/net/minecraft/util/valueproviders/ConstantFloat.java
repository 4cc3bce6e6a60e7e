// Stand-in for Minecraft's ConstantFloat: a float that is always the same.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public record ConstantFloat(float value) implements SampledFloat {
    public static ConstantFloat of(float value) {
        return new ConstantFloat(value);
    }

    @Override
    public float sample(RandomSource random) {
        return value;
    }
}

/*
 * Acts as a random source whose draws are all fixed values derived from a designation and a
 * modulus, so any code drawing from it gets the same outcome every time. Integer draws return the
 * designation, possibly reduced by the bound. Floating draws return designation divided by
 * modulus. Only forkPositional falls back to the real seeded generator.
 */
package com.selvitec.arcana.item.pactbreaker;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.PositionalRandomFactory;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;

public class ProbabilityAlterRandom extends XoroshiroRandomSource {
    public int designation=0;
    public int modulus=0;
    public ProbabilityAlterRandom(int designation, int modulus){
        // The parent is seeded with the raw designation before it is reduced. A modulus of 0
        // throws ArithmeticException, and a negative designation stays negative after %.
        super(designation);
        this.designation=designation%modulus;
        this.modulus=modulus;
    }

    @Override
    public int nextInt(){
        return designation;
    }
    @Override
    public int nextInt(int bound) {
        // For example, designation 2 with bound 6 gives 2. A bound of 0 throws.
        return designation%bound;
    }
    @Override
    public long nextLong() {
        return designation;
    }
    @Override
    public boolean nextBoolean() {

        // True for an even designation.
        return (designation%2)==0;
    }

    @Override
    public float nextFloat() {
        // For example, designation 1 with modulus 4 gives 0.25.
        return (float)designation/(float)modulus;
    }

    @Override
    public double nextDouble() {
        return (double) designation / (double) modulus;
    }

    public RandomSource fork() {
        return new ProbabilityAlterRandom(designation,modulus);
    }

    @Override
    public PositionalRandomFactory forkPositional() {
        // Positional forks come from the Xoroshiro state seeded in the constructor, so they are
        // not fixed values.
        return super.forkPositional();
    }
    public int nextIntBetweenInclusive(int min, int max) {
        return this.nextInt(max - min + 1) + min;
    }

    public double triangle(double mean, double deviation) {
        // The two nextDouble calls return equal values, so the result is always the mean.
        return mean + deviation * (this.nextDouble() - this.nextDouble());
    }
    @Override
    public int nextInt(int origin,int bound){
        // For example, origin 3, bound 10 and designation 2 give 3 + 2 % 7 = 5.
        return origin + nextInt(bound - origin);
    }
    @Override
    public synchronized double nextGaussian() {
        return nextDouble();
    }
}

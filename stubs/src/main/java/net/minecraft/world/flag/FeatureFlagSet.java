// Stand-in for Minecraft's FeatureFlagSet: the set of experimental features a thing needs; the stand-in has only the vanilla set.
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    static final FeatureFlagSet VANILLA = new FeatureFlagSet();

    private FeatureFlagSet() {
    }
}

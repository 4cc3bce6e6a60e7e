// Stand-in for Minecraft's FeatureFlags: only the vanilla feature set.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;

    private FeatureFlags() {
    }
}

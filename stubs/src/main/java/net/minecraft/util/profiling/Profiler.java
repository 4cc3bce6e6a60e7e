// Stand-in for Minecraft's Profiler: hands out the (inactive) profiler.
package net.minecraft.util.profiling;

public final class Profiler {
    private static final ProfilerFiller INACTIVE = new ProfilerFiller() {
    };

    private Profiler() {
    }

    public static ProfilerFiller get() {
        return INACTIVE;
    }
}

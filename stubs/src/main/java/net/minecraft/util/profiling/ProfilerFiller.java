// Stand-in for Minecraft's ProfilerFiller: marks profiler sections; records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    default void push(String name) {
    }

    default void pop() {
    }

    default void popPush(String name) {
    }
}

// Stand-in for Minecraft's NarratableEntry: a screen element the narrator can read.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    NarrationPriority narrationPriority();

    void updateNarration(NarrationElementOutput output);

    default boolean isActive() {
        return true;
    }

    /** How soon an element is read. */
    enum NarrationPriority {
        NONE, HOVERED, FOCUSED
    }
}

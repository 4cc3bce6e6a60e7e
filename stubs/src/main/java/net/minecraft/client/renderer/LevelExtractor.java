// Stand-in for the part of Minecraft's client that extracts the level for drawing; asking it to redo everything only counts the request.
package net.minecraft.client.renderer;

public class LevelExtractor {
    private int rebuilds;

    /** Marks every section for extraction again, as after a change that affects how all of it looks. */
    public void allChanged() {
        rebuilds++;
    }

    public int rebuildRequests() {
        return rebuilds;
    }
}

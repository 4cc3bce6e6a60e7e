// Stand-in for Minecraft's FeatureRenderDispatcher: turns a storage's submitted nodes into a frame and draws it in a pass; nothing is drawn.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.api.commands.RenderPass;
import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    /** Takes what the storage holds since it was last prepared. */
    public PreparedFrame prepareFrame(SubmitNodeStorage storage) {
        PreparedFrame frame = new PreparedFrame(storage.pendingCount());
        storage.markDrained();
        return frame;
    }

    /** Draws every feature of the frame into the pass; there is nothing to draw into. */
    public static void renderAllFeatures(RenderPass pass, PreparedFrame frame) {
    }

    /** The nodes of one frame, ready to draw. */
    public static final class PreparedFrame implements AutoCloseable {
        private final int nodes;

        PreparedFrame(int nodes) {
            this.nodes = nodes;
        }

        public boolean isEmpty() {
            return nodes == 0;
        }

        @Override
        public void close() {
        }
    }
}

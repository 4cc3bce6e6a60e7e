// Stand-in for Minecraft's FeatureRenderDispatcher: turns a storage's submitted nodes into a frame and draws it in a pass; the stand-in counts the frames drawn.
package net.minecraft.client.renderer.feature;

import com.mojang.renderpearl.api.commands.RenderPass;
import net.minecraft.client.renderer.SubmitNodeStorage;

public class FeatureRenderDispatcher {
    private static int framesRendered;
    private static int nodesRendered;

    /** Takes what the storage holds since it was last prepared. */
    public PreparedFrame prepareFrame(SubmitNodeStorage storage) {
        PreparedFrame frame = new PreparedFrame(storage.pendingCount());
        storage.markDrained();
        return frame;
    }

    /** Draws every feature of the frame into the pass. */
    public static void renderAllFeatures(RenderPass pass, PreparedFrame frame) {
        framesRendered++;
        nodesRendered += frame.nodes();
    }

    /** How many frames were drawn, ever. */
    public static int framesRendered() {
        return framesRendered;
    }

    /** How many nodes the drawn frames held, ever. */
    public static int nodesRendered() {
        return nodesRendered;
    }

    /** The nodes of one frame, ready to draw. */
    public static final class PreparedFrame implements AutoCloseable {
        private final int nodes;

        PreparedFrame(int nodes) {
            this.nodes = nodes;
        }

        public int nodes() {
            return nodes;
        }

        public boolean isEmpty() {
            return nodes == 0;
        }

        @Override
        public void close() {
        }
    }
}

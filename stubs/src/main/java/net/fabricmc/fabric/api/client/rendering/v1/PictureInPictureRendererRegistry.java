// Stand-in for Fabric's PictureInPictureRendererRegistry: mods add renderers for their own picture-in-picture states.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

import java.util.ArrayList;
import java.util.List;

public final class PictureInPictureRendererRegistry {
    private static final List<Factory> FACTORIES = new ArrayList<>();
    private static final List<PictureInPictureRenderer<?>> RENDERERS = new ArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static void register(Factory factory) {
        FACTORIES.add(factory);
        RENDERERS.add(factory.create(new Context()));
    }

    /** Draws each picture-in-picture state of the gui with the renderer registered for its class; returns how many were drawn. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int renderAll(GuiRenderState gui, SubmitNodeCollector collector) {
        int drawn = 0;
        for (PictureInPictureRenderState state : gui.picturesInPicture()) {
            for (PictureInPictureRenderer renderer : RENDERERS) {
                if (renderer.getRenderStateClass() == state.getClass()) {
                    renderer.prepare(state, collector);
                    drawn++;
                    break;
                }
            }
        }
        return drawn;
    }

    /** Makes a renderer. */
    @FunctionalInterface
    public interface Factory {
        PictureInPictureRenderer<?> create(Context context);
    }

    /** What a factory is given. */
    public record Context() {
    }
}

// Stand-in for Fabric's PictureInPictureRendererRegistry: mods add renderers for their own picture-in-picture states.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;

import java.util.ArrayList;
import java.util.List;

public final class PictureInPictureRendererRegistry {
    /** The renderers made from the registered factories, as the gui's renderer holds them. */
    private static final List<PictureInPictureRenderer<?>> RENDERERS = new ArrayList<>();

    private PictureInPictureRendererRegistry() {
    }

    public static void register(Factory factory) {
        RENDERERS.add(factory.create(new Context()));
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

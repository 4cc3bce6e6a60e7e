package com.selvitec.client.rifle.lib.client.render;

import java.util.function.BooleanSupplier;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Registro dos ganchos de captura e de render do pós-processamento de um
 * skill. O último registro substitui o anterior.
 */
public final class PostFx {

    /** Render do passe, com a posição da câmera e o partial tick. */
    @FunctionalInterface
    public interface Render {
        void render(Vec3 camPos, float partialTick);
    }

    /** Captura das matrizes de view e de projeção do quadro. */
    @FunctionalInterface
    public interface Capture {
        void capture(Matrix4f view, Matrix4f projection);
    }

    private static Render render;
    private static Capture capture;
    /**
     * Reports false until a supplier is registered.
     */
    private static BooleanSupplier live = () -> false;

    private PostFx() {}

    /**
     * modId is not used. Each call replaces both hooks, and a null hook turns the matching capture
     * or render call into a no-op.
     */
    public static void register(String modId, Render render, Capture capture) {
        PostFx.render = render;
        PostFx.capture = capture;
    }

    /** Sem efeito. */
    public static void wardAware(String modId) {}

    /**
     * A null supplier makes live() throw NullPointerException.
     */
    public static void live(BooleanSupplier live) {
        PostFx.live = live;
    }

    public static boolean live() {
        return live.getAsBoolean();
    }

    /** Repassa as matrizes ao gancho registrado, se houver. */
    public static void capture(Matrix4f view, Matrix4f projection) {
        if (capture != null) capture.capture(view, projection);
    }

    /** Chama o render registrado, se houver. */
    public static void render(Vec3 camPos, float partial) {
        if (render != null) render.render(camPos, partial);
    }
}

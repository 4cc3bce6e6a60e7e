package com.selvitec.cinematic.client;

import com.selvitec.cinematic.Cinematic;
import com.mojang.blaze3d.api.pipeline.RenderPipeline;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderPipelines;

/**
 * Binds Scene effect pipelines to Iris shader programs, so they keep working with shader packs.
 */
final class IrisCompatibility {
    private IrisCompatibility() {
    }

    /** Resolved once; reflection keeps Iris an optional dependency. */
    private static Object iris;
    /**
     * Both stay null until initialize() gets this far; inShadowPass() reports false while
     * shadowPass is null.
     */
    private static Method shadowPass;

    /** Looks up the Iris API and assigns programs to the Cinematic pipelines. */
    static void initialize() {
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Class<?> programClass = Class.forName("net.irisshaders.iris.api.v0.IrisProgram");
            iris = apiClass.getMethod("getInstance").invoke(null);
            // Set before any pipeline assignment, so the shadow-pass query survives a later
            // assignment failure.
            shadowPass = apiClass.getMethod("isRenderingShadowPass");

            Method assignPipeline = apiClass.getMethod("assignPipeline", RenderPipeline.class, programClass);
            // HIGHLIGHT is bound to BASIC whether or not the binding copy below succeeds.
            assignPipeline.invoke(iris, CinematicPipelines.HIGHLIGHT, program(programClass, "BASIC"));
            try {
                copyEntityBindings();
            } catch (ReflectiveOperationException bindingUnavailable) {
                // Fall back to Iris's public program selection.
                assignPipeline.invoke(iris, CinematicPipelines.FADING_ITEM,
                        program(programClass, "ENTITIES_TRANSLUCENT"));
                assignPipeline.invoke(iris, CinematicPipelines.GLOW,
                        program(programClass, "EMISSIVE_ENTITIES"));
                Cinematic.LOGGER.warn("This Iris version lacks vanilla pipeline binding copies; using its public program selection", bindingUnavailable);
            }
        } catch (ReflectiveOperationException | RuntimeException integrationLost) {
            Cinematic.LOGGER.warn("Iris is installed, but its pipeline API could not be used; scene effects keep vanilla shaders", integrationLost);
        }
    }

    /**
     * Copies Iris's bindings for the vanilla eyes and translucent-entity pipelines onto the glow and
     * fading-item pipelines.
     */
    private static void copyEntityBindings() throws ReflectiveOperationException {
        Class<?> pipelines = Class.forName("net.irisshaders.iris.pipeline.IrisPipelines");
        Method copy = pipelines.getMethod("copyPipeline", RenderPipeline.class, RenderPipeline.class);
        copy.invoke(null, RenderPipelines.EYES, CinematicPipelines.GLOW);
        copy.invoke(null, RenderPipelines.ENTITY_TRANSLUCENT, CinematicPipelines.FADING_ITEM);
    }

    /** Whether Iris is currently rendering its shadow pass; false without Iris. */
    static boolean inShadowPass() {
        if (shadowPass == null) {
            return false;
        }
        try {
            // A failed query throws instead of falling back to false.
            return (Boolean) shadowPass.invoke(iris);
        } catch (ReflectiveOperationException queryFailed) {
            throw new IllegalStateException("Could not identify the Iris world rendering pass", queryFailed);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object program(Class<?> programClass, String name) {
        // The raw cast is needed because programClass is Class<?> and Enum.valueOf requires an
        // enum type. An unknown name throws IllegalArgumentException.
        return Enum.valueOf((Class) programClass, name);
    }
}

package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** iris-compat: without Iris the compatibility layer stays off, and the scene effects still work. */
class IrisCompatTest {
    @BeforeAll
    static void start() {
        Launcher.start();
    }

    @Test
    void withoutIrisItStaysOffAndNothingFails() {
        assertFalse(FabricLoader.getInstance().isModLoaded("iris"));
        assertTrue(FabricLoader.getInstance().isModLoaded("selvitec_cinematic"));
        // The pipelines were made at client start; with no Iris the shadow-pass query answers false.
        assertNotNull(CinematicPipelines.GLOW);
        assertFalse(IrisCompatibility.inShadowPass());
        // Drawing the sparks consults the shadow pass and must not fail without Iris.
        assertDoesNotThrow(() -> CinematicPipelines.initialize());
        assertFalse(IrisCompatibility.inShadowPass());
    }

    private static void assertTrue(boolean value) {
        org.junit.jupiter.api.Assertions.assertTrue(value);
    }
}

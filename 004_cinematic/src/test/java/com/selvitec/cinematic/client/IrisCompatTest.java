package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** iris-compat: without Iris the compatibility layer stays off, and the scene effects still work. */
class IrisCompatTest {
    @BeforeAll
    static void start() {
        World.start();
    }

    @Test
    void withoutIrisItStaysOffAndNothingFails() {
        assertFalse(FabricLoader.getInstance().isModLoaded("iris"));
        assertTrue(FabricLoader.getInstance().isModLoaded("selvitec_cinematic"));
        // The pipelines were made at client start; with no Iris the shadow-pass query answers false.
        assertNotNull(CinematicPipelines.GLOW);
        assertFalse(IrisCompatibility.inShadowPass());
        // Making the pipelines again, as a resource reload does, leaves Iris alone.
        assertDoesNotThrow(() -> CinematicPipelines.initialize());
        assertFalse(IrisCompatibility.inShadowPass());
        // The scene's sparks ask about the shadow pass before drawing; without Iris they draw.
        assertDoesNotThrow(() -> Fx.renderSparks(new com.mojang.blaze3d.vertex.PoseStack(), ScenePass.begin(),
                net.minecraft.client.Minecraft.getInstance().gameRenderer.mainCamera(), 0.05));
    }
}

package com.selvitec.arcana.render.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.proxy.ClientProxy;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.SimpleParticleType;

import org.junit.jupiter.api.Test;

/**
 * Arcana's particles as the client spawns them: each id has a provider, the ones arcana draws
 * itself join the group the level pass draws, and all of them die away.
 */
class ArcanaParticlesTest extends SpellKit {

    @Test
    void everyParticleIdSpawnsAndDiesAway() {
        var engine = Minecraft.getInstance().particleEngine;
        List<SimpleParticleType> selfDrawn = List.of(ModParticles.RED_LIGHTNING.get(), ModParticles.YELLOW_LIGHTNING.get(),
                ModParticles.FOG1.get(), ModParticles.RED_MAGIC.get(), ModParticles.YELLOW_MAGIC.get(), ModParticles.BLACK_MAGIC.get(),
                ModParticles.RED_MAGIC_BIG.get(), ModParticles.BLACK_MAGIC_BIG.get());
        int drawnByArcana = ClientProxy.getNoRenderParticles(engine).size();
        for (SimpleParticleType type : selfDrawn) {
            assertNotNull(engine.createParticle(type, 0.5, 2, 0.5, 0, 0, 0), type.toString());
        }
        assertEquals(drawnByArcana + selfDrawn.size(), ClientProxy.getNoRenderParticles(engine).size());
        assertNotNull(engine.createParticle(ModParticles.PETAL.get(), 0.5, 2, 0.5, 0, 0, 0));
        // Fog lingers longest: 800 ticks.
        Launcher.tick(802);
        assertTrue(ClientProxy.getNoRenderParticles(engine).isEmpty());
    }
}

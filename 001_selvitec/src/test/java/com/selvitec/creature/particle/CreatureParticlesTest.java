package com.selvitec.creature.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.client.creature.particle.ShapedParticle;
import com.selvitec.creature.CreatureTests;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.junit.jupiter.api.Test;

/** Creature particles: shaped by their component curves over their life, and drawn in the level pass. */
class CreatureParticlesTest {

    /** The level pass, as the game's frame collects it. */
    private static SubmitNodeStorage drawFrame() {
        SubmitNodeStorage frame = new SubmitNodeStorage();
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(frame, new PoseStack(), null));
        return frame;
    }

    @Test
    void aShapedParticleFollowsItsCurveWhileDrawnAndIsDroppedWhenItsLifeIsOver() {
        CreatureTests.playerAt(5000.5, 0, 5000.5);
        Minecraft mc = Minecraft.getInstance();
        // Marks and footprints left by earlier tests fade first, so the frame holds only this particle.
        for (int i = 0; i < 400 && drawFrame().vertexCount() > 0; i++) Launcher.tick(1);
        ShapedParticleData data = CreatureParticleSpawner.shaped(CreatureParticles.PIXEL, true, 0, 0, 0, 0,
                4, 1, 0.5, 0.25, 1, 1, 20, false, false, new ParticleComponent[]{
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                                ParticleComponent.KeyTrack.startAndEnd(4, 0), false)});
        Particle created = mc.particleEngine.createParticle(data, 5000.5, 2, 5000.5, 0, 0, 0);
        ShapedParticle particle = assertInstanceOf(ShapedParticle.class, created);
        Launcher.tick(10);
        SubmitNodeStorage frame = drawFrame();
        assertTrue(frame.vertexCount() >= 4, "drawn in the level pass");
        assertEquals(2F, particle.getScale(), 0.5F, "half way through its life it is half its size");
        Launcher.tick(12);
        assertFalse(particle.isAlive());
        drawFrame();
        assertEquals(0, drawFrame().vertexCount(), "and once dead it is no longer drawn");
    }

    @Test
    void aParticleTheServerSendsArrivesWithItsShapeAndColourButNotItsCurves() {
        CreatureTests.playerAt(5100.5, 0, 5100.5);
        Minecraft mc = Minecraft.getInstance();
        ShapedParticleData data = CreatureParticleSpawner.shaped(CreatureParticles.GLOW, false, 30, 10, 0, 0,
                3, 0.2, 0.4, 0.6, 1, 0.9, 40, true, false, new ParticleComponent[]{
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                                ParticleComponent.KeyTrack.startAndEnd(3, 0), false)});
        int before = mc.particleEngine.countParticles();
        CreatureParticleSpawner.spawn(CreatureTests.level(), data, 5100.5, 2, 5100.5, 0, 0, 0);
        Launcher.tick(1);
        assertEquals(before + 1, mc.particleEngine.countParticles());
        Launcher.tick(20);
        drawFrame();
        ShapedParticle sent = null;
        for (var group : mc.particleEngine.particles.values()) {
            for (Object p : group.particles) if (p instanceof ShapedParticle s && s.getPos().distanceTo(new net.minecraft.world.phys.Vec3(5100.5, 2, 5100.5)) < 1) sent = s;
        }
        assertEquals(3F, sent.getScale(), 1.0E-4F, "its curve stays behind on the server");
        assertEquals(0.4F, sent.getGreen(), 1.0E-4F);
    }
}

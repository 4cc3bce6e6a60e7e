/*
 * Checks the shaped creature particles built by CreatureParticleSpawner.shaped. A SCALE key track
 * shrinks a particle over its life, a particle stays visible behind a wall, and a particle sent
 * from the server arrives without its curves. Particles are either created directly in the
 * client's particle engine or spawned on the server level. The level frame's vertex counts and
 * render types show what was actually drawn.
 */
package com.selvitec.creature.particle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.api.pipeline.CompareOp;
import com.selvitec.Launched;
import com.selvitec.client.creature.particle.ShapedParticle;
import com.selvitec.creature.CreatureTests;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Creature particles: shaped by their component curves over their life, and drawn in the level pass. */
class CreatureParticlesTest extends Launched {

    @Test
    void aShapedParticleFollowsItsCurveWhileDrawnAndIsDroppedWhenItsLifeIsOver() {
        CreatureTests.playerAt(5000.5, 0, 5000.5);
        Minecraft mc = Minecraft.getInstance();
        // Marks and footprints left by earlier tests fade first, so the frame holds only this particle.
        Launcher.tick(1);
        // If the frame never empties within 400 ticks, the loop ends anyway and the checks below
        // run against whatever is left.
        for (int i = 0; i < 400 && levelFrame().vertexCount() > 0; i++) Launcher.tick(1);
        // The SCALE track runs from 4 at the start to 0 at the end. After 10 ticks the scale must
        // be 2 within 0.5, and after 22 ticks in total the particle must be dead and absent from
        // the frame.
        ShapedParticleData data = CreatureParticleSpawner.shaped(CreatureParticles.PIXEL, true, 0, 0, 0, 0,
                4, 1, 0.5, 0.25, 1, 1, 20, false, false, new ParticleComponent[]{
                        new ParticleComponent.PropertyControl(ParticleComponent.PropertyControl.EnumParticleProperty.SCALE,
                                ParticleComponent.KeyTrack.startAndEnd(4, 0), false)});
        Particle created = mc.particleEngine.createParticle(data, 5000.5, 2, 5000.5, 0, 0, 0);
        ShapedParticle particle = assertInstanceOf(ShapedParticle.class, created);
        Launcher.tick(10);
        // At least four vertices means at least one quad of the particle reached the level pass.
        assertTrue(levelFrame().vertexCount() >= 4, "drawn in the level pass");
        assertEquals(2F, particle.getScale(), 0.5F, "half way through its life it is half its size");
        Launcher.tick(12);
        assertFalse(particle.isAlive());
        assertEquals(0, levelFrame().vertexCount(), "and once dead it is no longer drawn");
    }

    /**
     * A stone block at z 5052 lies between the player at z 5050.5 and the particle at z 5054.5.
     * The check passes if any render type in the frame has a pipeline whose depth test always
     * passes.
     */
    @Test
    void aParticleBehindAWallIsDrawnOverIt() {
        CreatureTests.playerAt(5050.5, 0, 5050.5);
        level.setBlockAndUpdate(new BlockPos(5050, 1, 5052), Blocks.STONE.defaultBlockState());
        mc.particleEngine.createParticle(CreatureParticleSpawner.shaped(CreatureParticles.PIXEL, true, 0, 0, 0, 0,
                4, 1, 0.5, 0.25, 1, 1, 20, false, false, new ParticleComponent[0]), 5050.5, 1.5, 5054.5, 0, 0, 0);
        Launcher.tick(1);
        assertTrue(levelFrame().verticesByType().keySet().stream().anyMatch(type -> type.pipeline() != null
                && type.pipeline().getDepthStencilState().depthTest() == CompareOp.ALWAYS_PASS), "the wall does not hide it");
    }

    /**
     * The particle is spawned on the server level, so it reaches the client through the network.
     * One tick later, the client count must rise by exactly one.
     */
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
        ShapedParticle sent = null;
        // The engine's particle groups are searched for a ShapedParticle within one block of the
        // spawn point, and the last match found is kept.
        for (var group : mc.particleEngine.particles.values()) {
            for (Object p : group.particles) if (p instanceof ShapedParticle s && s.getPos().distanceTo(new net.minecraft.world.phys.Vec3(5100.5, 2, 5100.5)) < 1) sent = s;
        }
        // After 21 ticks a working curve would have shrunk the particle. A scale still at 3 shows
        // the track stayed on the server, while the green value matches the 0.4 that was passed
        // in.
        assertEquals(3F, sent.getScale(), 1.0E-4F, "its curve stays behind on the server");
        assertEquals(0.4F, sent.getGreen(), 1.0E-4F);
    }
}

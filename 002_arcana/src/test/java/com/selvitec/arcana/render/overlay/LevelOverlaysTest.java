/*
 * Checks arcana's listeners on the client's view of the level. Fog events are posted to the event
 * bus and the values the listeners left in them are read. Level rebuild requests are counted
 * across the abyss effect, and a level frame's submit count is compared with and without
 * clairvoyance. A block a test places is recorded in placed and set back to air after that test.
 */
package com.selvitec.arcana.render.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.selvitec.arcana.platform.event.RenderBlockScreenEffectEvent;
import com.selvitec.arcana.platform.event.ViewportEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.FogProjectorTileEntity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What arcana changes in the view of the level: the fog near its fog projectors and murky lakes,
 * the abyss rebuild, and the ghosts that clairvoyance submits with the level's geometry.
 */
class LevelOverlaysTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * JUnit makes a new instance for each test method, so placed starts as null and reset does
     * nothing for tests that place no block.
     */
    private BlockPos placed;

    @AfterEach
    void reset() {
        if (placed != null) {
            // Flag 3 notifies neighbours and sends the change to clients.
            Launcher.level().setBlock(placed, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Posts a fog event for the main camera with near plane 10 and far plane 200, then returns it
     * so callers can read what listeners set. A far plane still at 200 means no listener pulled
     * the fog in.
     */
    private static ViewportEvent.RenderFog fog() {
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(MC.gameRenderer.mainCamera(), 0f, new FogData(), 10f, 200f);
        NeoForge.EVENT_BUS.post(event);
        return event;
    }

    @Test
    void aFogProjectorPullsTheCameraFogIn() {
        assertEquals(200f, fog().getFarPlaneDistance());
        placed = Launcher.player().blockPosition().above(2);
        Launcher.level().setBlock(placed, ModBlocks.fogProjector.get().defaultBlockState(), 3);
        // The projector's block entity exists only after setBlock, and its camera fog values are
        // set directly on it. With the toggle on, radius 8 and strength 50, the far plane must
        // fall below the unchanged 200.
        var values = ((FogProjectorTileEntity) Launcher.level().getBlockEntity(placed)).pv;
        values.camera_fog_toggle = true;
        values.camera_fog_radius = 8;
        values.camera_fog_strength = 50;
        assertTrue(fog().getFarPlaneDistance() < 200f);
    }

    @Test
    void insideMurkyWaterTheFogTurnsGreenAndTheOverlayGoes() {
        // The water goes in the block that holds the player's eye, so the camera is inside it.
        placed = BlockPos.containing(MC.player.getEyePosition());
        Launcher.level().setBlock(placed, ModBlocks.murkyWaterBlock.get().defaultBlockState(), 3);
        // Every channel starts at mid grey 0.5. The listener must set red to 0 and leave some
        // green.
        ViewportEvent.ComputeFogColor colour = new ViewportEvent.ComputeFogColor(MC.gameRenderer.mainCamera(), 0f, 0.5f, 0.5f, 0.5f);
        NeoForge.EVENT_BUS.post(colour);
        assertEquals(0f, colour.getRed());
        assertTrue(colour.getGreen() > 0f);
        // The far plane drops to 5, against the 200 posted by fog().
        assertEquals(5f, fog().getFarPlaneDistance());
        // The test expects post to return true for the block screen effect event inside murky
        // water.
        assertTrue(NeoForge.EVENT_BUS.post(new RenderBlockScreenEffectEvent(MC.player, new PoseStack(), Launcher.level().getBlockState(placed), placed)));
    }

    @Test
    void theLevelIsRebuiltOnceWhenTheAbyssComesAndOnceWhenItGoes() {
        // Requests are counted relative to before, since earlier work may already have made some.
        int before = MC.levelExtractor.rebuildRequests();
        Launcher.player().addEffect(new MobEffectInstance(ModEffects.ABYSS.getDelegate(), 200));
        // A frame ends each tick: the sky stage of two frames under the abyss.
        Launcher.tick(2);
        // Two ticks under the effect add exactly one request, not one per frame.
        assertEquals(before + 1, MC.levelExtractor.rebuildRequests());
        Launcher.player().removeAllEffects();
        Launcher.tick(2);
        assertEquals(before + 2, MC.levelExtractor.rebuildRequests());
    }

    @Test
    void clairvoyanceDrawsAMobsGhostsAlongItsPath() {
        // The familiar is spawned 3 blocks east of the player and sent toward a point 10 east and
        // 6 south, so its path has several steps.
        PathfinderMob familiar = (PathfinderMob) spawn(ModEntities.FAMILIAR.get(), Launcher.player().getX() + 3, 0, Launcher.player().getZ());
        familiar.getNavigation().moveTo(Launcher.player().getX() + 10, 0, Launcher.player().getZ() + 6, 1.0);
        int without = levelFrame().submitCount();
        Launcher.player().addEffect(new MobEffectInstance(ModEffects.CLAIRVOYANCE.getDelegate(), 200));
        // The player's tick sends the paths of the mobs around to the client.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(Launcher.player()));
        Launcher.tick(1);
        int with = levelFrame().submitCount();
        // The familiar is discarded before the assertions so it is gone even if they fail. The
        // last check confirms the discard took effect.
        familiar.discard();
        assertTrue(with > without + 1, "a ghost per step");
        assertFalse(familiar.isAlive());
    }
}

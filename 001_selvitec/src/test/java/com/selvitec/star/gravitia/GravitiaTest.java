package com.selvitec.star.gravitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.fx.FxManager;
import com.selvitec.mixin.MinecraftServerAccessor;
import com.selvitec.registry.SelvitecBlocks;
import com.selvitec.spell.SpellEngine;
import com.selvitec.star.StarEngine;
import com.selvitec.star.StarSkill;
import com.selvitec.star.gravitia.lib.GravitiaWorlds;

import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Gravitia: the world's players are held in the black world while it is made again, then set back into it. */
class GravitiaTest extends Launched {

    private final long dayTime = level.getDayTime();

    @AfterEach
    void cleanUp() {
        // The world as it was before its remake is put back, unshaped and unlisted, for the tests that follow.
        ((MinecraftServerAccessor) Launcher.server()).selvitec$levels().put(Level.OVERWORLD, level);
        GravitiaWorlds.adopt(level, null, null);
        ServerPlayNetworking.send(player, new GravitiaSyncPayload(Map.of()));
        level.setDayTime(dayTime);
        SpellEngine.clear();
        FxManager.clear();
        player.teleport(new TeleportTransition(level, new Vec3(0.5, 0, 0.5), Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
        Launcher.tick(1);
    }

    @Test
    void theCastTurnsTheWorldToNightHoldsItsPlayersInTheBlackWorldAndSetsThemBack() {
        player.teleportTo(-80000.5, 0, 0.5);
        player.setXRot(90);
        StarEngine.cast(player, StarSkill.GUNGNIR);
        StarEngine.cast(player, StarSkill.GRAVITIA);
        assertEquals(18000, level.getDayTime() % 24000);
        // The client's effect reports ready on its first tick, so the launch comes at the armed tick.
        Launcher.tick(GravitiaSpell.ARMED + 2);
        assertEquals(GravitiaDriver.BLACK, player.level().dimension());
        assertTrue(player.isPermanentlyInvulnerable() && player.isNoGravity());
        assertFalse(SpellEngine.running(StarSkill.GUNGNIR, player.getUUID()), "the world's other spells end");
        Launcher.tick(GravitiaSpell.LAUNCH + 16 - GravitiaSpell.ARMED - 2);
        ServerLevel remade = Launcher.level();
        assertNotSame(level, remade, "the world is made again");
        assertInstanceOf(GravitiaChunkGenerator.class, remade.getChunkSource().getGenerator());
        assertEquals(1, GravitiaDriver.epochOf(Launcher.server(), Level.OVERWORLD));
        assertEquals(remade, player.level());
        // Set back onto the city top nearest to where it stood.
        Vec3 top = GravitiaChunkShaper.nearestTop(remade, new Vec3(-80000.5, 0, 0.5));
        assertEquals(top.x, player.getX(), 1e-6);
        assertEquals(top.z, player.getZ(), 1e-6);
        assertFalse(player.isPermanentlyInvulnerable() || player.isNoGravity());
        // The remade world is built by its generator: the caster stands on the city top, unhurt.
        Launcher.tick(60);
        assertTrue(player.onGround() && player.getHealth() == player.getMaxHealth(), "standing, unhurt, on " + player.position());
        assertEquals(top.y, player.getY(), 1e-6);
        // Once the first has ended, a second cast holds the remade world's players and brings them back into it made again.
        Launcher.tick(GravitiaSpell.DURATION - GravitiaSpell.LAUNCH - 60);
        assertTrue(StarEngine.cast(player, StarSkill.GRAVITIA));
        Launcher.tick(GravitiaSpell.LAUNCH + 16);
        assertEquals(2, GravitiaDriver.epochOf(Launcher.server(), Level.OVERWORLD));
        assertNotSame(remade, Launcher.level());
        assertEquals(Launcher.level(), player.level());
    }

    @Test
    void theStageIsBuiltOfSpaceBlocksWhereItsBoxIsSolidWithTheOverworldsLayout() {
        ServerLevel stage = Launcher.server().getLevel(GravitiaStage.KEY);
        ProtoChunk chunk = new ProtoChunk(new ChunkPos(3, 5), stage);
        new GravitiaChunkGenerator(null).buildTerrain(chunk, null, null, null, null, new WorldGenRegion(stage), Set.of()).join();
        GravitiaSpaceBox box = GravitiaChunkShaper.boxOf(stage);
        assertEquals(GravitiaSpaceBox.seedFor(level.getSeed(), "minecraft:overworld"), box.seed);
        int solid = 0;
        for (BlockPos at : BlockPos.betweenClosed(new BlockPos(48, -64, 80), new BlockPos(63, 319, 95))) {
            boolean space = chunk.getBlockState(at).is(SelvitecBlocks.GRAVITIA_SPACE_BLOCK);
            assertEquals(box.isSolid(at.getX(), at.getY(), at.getZ()), space, at.toString());
            if (space) solid++;
        }
        assertTrue(solid > 0);
        BlockPos stand = GravitiaChunkShaper.INSTANCE.standable(stage, 56, 88);
        assertNotNull(stand);
        assertTrue(box.isSolid(56, stand.getY() - 1, 88) && !box.isSolid(56, stand.getY(), 88) && !box.isSolid(56, stand.getY() + 2, 88));
    }
}

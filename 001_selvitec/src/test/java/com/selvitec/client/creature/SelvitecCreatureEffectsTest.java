/*
 * Checks on the client that each creature entity type in the selvitec namespace gives vertices
 * when it is rendered, and that the creature effect calls together add particles. A registry id is
 * kept when it is outside UNDRAWN and either the type's string contains "creature" or its base
 * class lies under the creature package. Each entity goes through the dispatcher's extract and
 * submit into a fresh SubmitNodeStorage; every type that gives no vertices is gathered, so one
 * failure lists them all. The effects test spawns the entities the calls need near (5600, 0,
 * 5600), runs every call, ticks once and expects the particle count to rise.
 */
package com.selvitec.client.creature;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.creature.CreatureEffects;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.creature.colossus.ForgeboundColossusEntity;
import com.selvitec.creature.cragling.CraglingEntity;
import com.selvitec.creature.duskprowler.MoonPaw;
import com.selvitec.creature.effect.GroundFissureEntity;
import com.selvitec.creature.effect.StoneSpikeEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.creature.geomancy.RisingPillarEntity;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.creature.stoneshaper.StoneshaperEntity;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The creatures on the client: each is drawn by its renderer, and each effect the creatures call shows. */
class SelvitecCreatureEffectsTest {

    /** Effect carriers and the creatures shown only while something happens draw nothing of their own. */
    private static final List<String> UNDRAWN = List.of("camera_shake", "frozen_hold", "ice_breath", "temporary_block",
            "tunneling_block", "ground_fissure", "pillar_piece", "greataxe_swing", "stone_spike");

    @Test
    void everyCreatureIsDrawnByItsRenderer() {
        // The player stands ten blocks toward -Z from the spot where each entity is placed.
        CreatureTests.playerAt(5500.5, 0, 5490.5);
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        List<String> blank = new ArrayList<>();
        for (var id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            // Because && binds tighter than ||, a type is skipped only when neither its string nor
            // its base-class package marks it as a creature, besides the namespace and UNDRAWN
            // checks.
            if (!id.getNamespace().equals("selvitec") || UNDRAWN.contains(id.getPath())
                    || !type.toString().contains("creature") && !isCreature(type)) continue;
            // Created but never added to the level; snapTo sets its position and zero rotation for
            // extraction.
            Entity entity = type.create(CreatureTests.level(), EntitySpawnReason.COMMAND);
            entity.snapTo(5500.5, 0, 5500.5, 0, 0);
            SubmitNodeStorage drawn = new SubmitNodeStorage();
            // Partial tick 0 and a default camera state; only whether any vertices arrive matters.
            dispatcher.submit(dispatcher.extractEntity(entity, 0), new CameraRenderState(), 0, 0, 0, new PoseStack(), drawn);
            if (drawn.vertexCount() == 0) blank.add(id.getPath());
        }
        assertTrue(blank.isEmpty(), "drawn nothing: " + blank);
    }

    private static boolean isCreature(EntityType<?> type) {
        // A prefix check, so subpackages such as creature.colossus also count.
        return type.getBaseClass().getPackageName().startsWith("com.selvitec.creature");
    }

    @Test
    void theCreaturesEffectsRunAndShowParticles() {
        CreatureTests.playerAt(5600.5, 0, 5590.5);
        var engine = Minecraft.getInstance().particleEngine;
        CreatureEffects effects = CreatureEffects.get();
        // The entities are spawned a few blocks apart around (5600.5, 5600.5) so each call has a
        // live entity to act on; the boulder starts 2 blocks up.
        ForgeboundColossusEntity colossus = CreatureTests.spawn(SelvitecCreatures.FORGEBOUND_COLOSSUS, 5600.5, 0, 5600.5);
        CraglingEntity cragling = CreatureTests.spawn(SelvitecCreatures.CRAGLING, 5603.5, 0, 5600.5);
        GroundFissureEntity fissure = CreatureTests.spawn(SelvitecCreatures.GROUND_FISSURE, 5598.5, 0, 5600.5);
        StoneSpikeEntity spike = CreatureTests.spawn(SelvitecCreatures.STONE_SPIKE, 5598.5, 0, 5603.5);
        RisingPillarEntity pillar = CreatureTests.spawn(SelvitecCreatures.RISING_PILLAR, 5602.5, 0, 5603.5);
        BoulderProjectileEntity boulder = CreatureTests.spawn(SelvitecCreatures.BOULDER_PROJECTILE, 5600.5, 2, 5603.5);
        StoneshaperEntity stoneshaper = CreatureTests.spawn(SelvitecCreatures.STONESHAPER, 5604.5, 0, 5604.5);
        SunmaskEntity sunmask = CreatureTests.spawn(SelvitecCreatures.SUNMASK, 5596.5, 0, 5596.5);
        // Baseline for the single check below, which needs the total to grow, not each call to add
        // particles.
        int before = engine.countParticles();
        List<Runnable> calls = List.of(
                () -> effects.colossusOverheadImpact(colossus),
                () -> effects.colossusStomp(colossus, 10),
                () -> effects.craglingTick(cragling, Blocks.BASALT.defaultBlockState()),
                () -> effects.craglingSlam(cragling, Blocks.BASALT.defaultBlockState()),
                () -> effects.craglingDying(cragling),
                () -> effects.groundFissureTrail(fissure, Blocks.STONE.defaultBlockState()),
                () -> effects.stoneSpikeEmerge(spike),
                () -> effects.pillarBreak(pillar),
                () -> effects.boulderRise(boulder),
                () -> effects.boulderShot(boulder, new Vec3(0, 0, -1), 2),
                () -> effects.earthEffectBreak(boulder),
                () -> effects.stoneshaperDisappear(stoneshaper, 10),
                () -> effects.maskedFootstep(sunmask),
                () -> effects.maskedTeleport(sunmask, 5),
                () -> effects.maskedHealStart(sunmask),
                () -> effects.maskedHealStream(sunmask, 5),
                () -> effects.frozenStart(sunmask),
                () -> effects.frozenTick(sunmask),
                () -> effects.frozenEnd(sunmask),
                () -> effects.moonPawRaised(Minecraft.getInstance().player, InteractionHand.MAIN_HAND, MoonPaw.FULL, List.<LivingEntity>of(sunmask)));
        // Each runs as the client's copy of the creature would call it. Those that add particles to
        // the entity's own level show nothing here, where the client shares the server's entities.
        for (Runnable call : calls) call.run();
        // The tick gives the particle engine a frame to take in what the calls added before it
        // counts.
        Launcher.tick(1);
        assertTrue(engine.countParticles() > before);
    }
}

/*
 * Exercises behaviour shared by all creatures, using the Sun Chieftain. A hit starts the hurt
 * ability unless another ability is active, and the active ability decides which animation the
 * controller plays. Cooldown timers survive a save and load, and the Frozen effect adds
 * submissions to a draw and stops the animation. draw runs one client render of the entity into a
 * fresh SubmitNodeStorage, and the tests both read the controller after it and count what it drew.
 */
package com.selvitec.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.creature.frozen.Freezing;
import com.selvitec.creature.sunchieftain.SunChieftainEntity;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

/** What every creature shares: abilities that own its animation, the hurt flinch, cooldowns kept across saves, the ice pass. */
class CreatureFrameworkTest {

    /**
     * Each call starts from a new storage, so its submit and vertex counts cover this one draw
     * only; the entity is extracted at partial tick 0.
     */
    private static SubmitNodeStorage draw(SunChieftainEntity chieftain) {
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        SubmitNodeStorage drawn = new SubmitNodeStorage();
        dispatcher.submit(dispatcher.extractEntity(chieftain, 0), new CameraRenderState(), 0, 0, 0, new PoseStack(), drawn);
        return drawn;
    }

    @Test
    void aHitFlinchesACreatureUnlessItsMoveHoldsAndTheActiveMoveOwnsTheAnimation() {
        // Each test uses its own far-off coordinates, so creatures spawned by other tests stay out
        // of reach.
        CreatureTests.playerAt(5200.5, 20, 5200.5);
        SunChieftainEntity chieftain = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 5200.5, 0, 5210.5);
        draw(chieftain);
        assertEquals("idle", chieftain.getController().getCurrentRawAnimation().getAnimationStages().get(0).animationName());
        // A 2-point generic hit with no other ability running switches the chieftain to its hurt
        // ability, and the next draw plays hurt instead of idle.
        chieftain.hurtServer(CreatureTests.level(), chieftain.damageSources().generic(), 2);
        assertEquals(SunChieftainEntity.HURT_ABILITY, chieftain.getActiveAbilityType());
        draw(chieftain);
        assertEquals("hurt", chieftain.getController().getCurrentRawAnimation().getAnimationStages().get(0).animationName());
        // Forty ticks pass before the roar is started.
        Launcher.tick(40);

        chieftain.activateAbility(SunChieftainEntity.ROAR_ABILITY);
        // Clearing invulnerableTime lets this second hit land right after the first, so only the
        // roar can explain why the ability does not change to hurt.
        chieftain.invulnerableTime = 0;
        chieftain.hurtServer(CreatureTests.level(), chieftain.damageSources().generic(), 2);
        assertEquals(SunChieftainEntity.ROAR_ABILITY, chieftain.getActiveAbilityType(), "its roar is not cut short by a hit");
    }

    @Test
    void creaturesNearAPlayerWhoRespawnsGetTheirHealthBack() {
        var player = CreatureTests.playerAt(0.5, 0, 0.5);
        SunChieftainEntity near = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 10.5, 0, 0.5);
        SunChieftainEntity far = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 60.5, 0, 0.5);
        near.setHealth(near.getMaxHealth() / 2);
        far.setHealth(far.getMaxHealth() / 2);
        // Only the player dies. The two creatures stand 10 and 60 blocks from where he was, on
        // either side of the 40-block range named below.
        player.kill(CreatureTests.level());
        // The death screen's respawn button; the player comes back at the world spawn.
        Minecraft.getInstance().player.respawn();
        Launcher.tick(1);
        assertEquals(near.getMaxHealth(), near.getHealth());
        assertEquals(far.getMaxHealth() / 2, far.getHealth(), "beyond 40 blocks a creature keeps its wounds");
    }

    @Test
    void cooldownsOutlastASaveAndAFrozenCreatureIsDrawnInIceWithItsAnimationHeld() {
        CreatureTests.playerAt(5300.5, 20, 5300.5);
        SunChieftainEntity chieftain = CreatureTests.spawn(SelvitecCreatures.SUN_CHIEFTAIN, 5300.5, 0, 5310.5);
        // A distinctive timer on the first cooldown lets the loaded copy be told apart from a
        // fresh one.
        chieftain.cooldowns[0].setTimer(321);
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, CreatureTests.level().registryAccess());
        chieftain.saveWithoutId(saved);
        // A new entity created with the LOAD reason reads the saved tag, so its timer of 321 can
        // only have come from the save.
        SunChieftainEntity loaded = SelvitecCreatures.SUN_CHIEFTAIN.create(CreatureTests.level(), EntitySpawnReason.LOAD);
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, CreatureTests.level().registryAccess(), saved.buildResult()));
        assertEquals(321, loaded.cooldowns[0].getTimer());

        // The plain submit count is the baseline that the frozen draw must exceed.
        int plain = draw(chieftain).submitCount();
        assertTrue(draw(chieftain).vertexCount() > 0);
        // Sixty ticks of Frozen are added; the draw right after adds at least one submission and
        // leaves the controller not playing.
        chieftain.addEffect(new MobEffectInstance(Freezing.FROZEN, 60));
        SubmitNodeStorage frozen = draw(chieftain);
        assertTrue(frozen.submitCount() > plain, "an ice pass over the body");
        assertFalse(chieftain.getController().isPlaying(), "its animation stops where it froze");
    }
}

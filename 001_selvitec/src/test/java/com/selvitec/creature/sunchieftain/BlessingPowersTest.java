/*
 * Drives the Sun's Blessing powers through the client's own key bindings on a launched game, then
 * counts the entities each cast leaves in the server level. Each test stands its player at its own
 * far-off spot, so the 16- and 4-block searches around him only find what that test cast.
 * Launcher.tick runs the game between each key change and each check.
 */
package com.selvitec.creature.sunchieftain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.creature.CreatureTests;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.Test;

/** The Sun's Blessing: an empty hand casts the sunstrike, sneaking the solar beam, the chord the supernova. */
class BlessingPowersTest {

    @Test
    void anEmptyHandStrikesWhereHeLooksAndSneakingFiresABeamThatCostsBlessedTime() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4500.5, 0, 4500.5);
        // Yaw 0 with pitch 60 tilts the look down in front of him, so a strike where he looks
        // lands inside the 16-block box searched below.
        player.setYRot(0);
        player.setXRot(60);
        Minecraft mc = Minecraft.getInstance();
        mc.options.keyUse.setDown(true);
        // Use is held for two ticks and then released, and the same press is repeated after the
        // grant for comparison.
        Launcher.tick(2);
        mc.options.keyUse.setDown(false);
        // Without the blessing, the same empty-hand press must leave no sunstrike.
        assertTrue(level.getEntitiesOfClass(SunstrikeEntity.class, player.getBoundingBox().inflate(16)).isEmpty(), "not without the blessing");

        SunsBlessing.grant(player);
        Launcher.tick(1);
        mc.options.keyUse.setDown(true);
        Launcher.tick(2);
        mc.options.keyUse.setDown(false);
        assertEquals(1, level.getEntitiesOfClass(SunstrikeEntity.class, player.getBoundingBox().inflate(16)).size());
        MobEffectInstance blessing = player.getEffect(SunsBlessing.SUNS_BLESSING);
        assertTrue(blessing.isInfiniteDuration(), "the free sunstrike leaves the blessing as it is");
        Launcher.tick(20);

        // Level pitch for the beam, which is then looked for only within 4 blocks of the player.
        player.setXRot(0);
        Launched.sneak(true);
        mc.options.keyUse.setDown(true);
        // Sneaking with use held for 25 ticks is the input that must produce exactly one beam.
        Launcher.tick(25);
        mc.options.keyUse.setDown(false);
        assertEquals(1, level.getEntitiesOfClass(SolarBeamEntity.class, player.getBoundingBox().inflate(4)).size());
        // The beam makes the infinite blessing a timed hour, then takes its cost from it.
        assertTrue(player.getEffect(SunsBlessing.SUNS_BLESSING).getDuration() < (BlessingPowers.BLESSING_MINUTES - 5) * 60 * 20 + 100,
                "the beam costs five minutes of the blessing");
        Launched.sneak(false);
        Launcher.tick(100);
    }

    @Test
    void theSneakAttackUseChordCallsASupernova() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4600.5, 0, 4600.5);
        SunsBlessing.grant(player);
        Minecraft mc = Minecraft.getInstance();
        Launched.sneak(true);
        mc.options.keyAttack.setDown(true);
        mc.options.keyUse.setDown(true);
        boolean nova = false;
        // Checks each tick for up to 60 ticks and stops at the first supernova, so all three
        // inputs are released right after it appears.
        for (int i = 0; i < 60 && !nova; i++) {
            Launcher.tick(1);
            nova = !level.getEntitiesOfClass(SupernovaEntity.class, player.getBoundingBox().inflate(4)).isEmpty();
        }
        mc.options.keyAttack.setDown(false);
        mc.options.keyUse.setDown(false);
        Launched.sneak(false);
        assertTrue(nova);
        CreatureTests.clear(4600, 0, 4600, 10);
        // The power's session runs out before the next cast.
        Launcher.tick(BlessingPowers.Power.SUPERNOVA.total);
    }
}

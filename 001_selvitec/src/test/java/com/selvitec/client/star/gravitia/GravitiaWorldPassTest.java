/*
 * Checks on the client which draw program GravitiaWorldPass picks for the world the player stands
 * in. The list comes from a GravitiaSyncPayload map sent from the server. Each step sends a
 * payload to the player, ticks once so the client has it, then reads the pass at the player's eye
 * position.
 */
package com.selvitec.client.star.gravitia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selvitec.Launched;
import com.selvitec.star.gravitia.GravitiaSyncPayload;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The view of a world Gravitia made again, drawn from the list the server syncs to its clients. */
class GravitiaWorldPassTest extends Launched {

    @AfterEach
    void cleanUp() {
        // An empty map is sent after every test so the next test starts with no listed world. The
        // last step shows that a new payload replaces the earlier list rather than adding to it.
        ServerPlayNetworking.send(player, new GravitiaSyncPayload(Map.of()));
        Launcher.tick(1);
    }

    private static String passHere() {
        var pass = GravitiaWorldPass.passFor(mc, mc.player.getEyePosition(), 0F);
        return pass == null ? null : pass.program();
    }

    @Test
    void aListedWorldIsDrawnAsTheSpaceCityWithItsBoxOrAsTheVoidSkyWithout() {
        int seed = 0x2B5F1E;
        // The seed is split into two floats by high and low, and boxFor puts them back together
        // into the same int.
        ServerPlayNetworking.send(player, new GravitiaSyncPayload(Map.of("minecraft:overworld", new float[] {
                1, 0.6F, -0.8F, 1, GravitiaSyncPayload.high(seed), GravitiaSyncPayload.low(seed), -64, 319})));
        Launcher.tick(1);
        assertEquals("gravitia_space/gravitia_space_world", passHere());
        assertEquals(seed, GravitiaWorldPass.boxFor(mc).seed);
        // With 0 as the fourth value and no seed values after it, the same world is drawn as the
        // void sky instead of the space city.
        ServerPlayNetworking.send(player, new GravitiaSyncPayload(Map.of("minecraft:overworld", new float[] {1, 0.6F, -0.8F, 0})));
        Launcher.tick(1);
        assertEquals("void_sky", passHere());
        // Only another world is listed now, so the overworld has no entry and passFor returns
        // null.
        ServerPlayNetworking.send(player, new GravitiaSyncPayload(Map.of("selvitec:black", new float[] {1, 0, 0, 0})));
        Launcher.tick(1);
        assertNull(passHere(), "only the worlds listed are drawn");
    }
}

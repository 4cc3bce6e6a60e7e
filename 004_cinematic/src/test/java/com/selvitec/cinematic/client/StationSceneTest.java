/*
 * These tests cover the session lifecycle at a crafting table, on both the client scene and the
 * server's Sessions table. A use on the client starts the INTRO phase, sends BEGIN, and waits for
 * ACTIVE. LEAVE, damage, distance, a fall, a level change or a disconnect each must leave no
 * session behind. Several tests send actions straight through World.act, skipping the scene, to
 * test the server's own checks. Every test places its table at its own coordinates and relies on
 * World.reset to clear what the previous one left.
 */
package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.cinematic.net.StationActionPayload;
import com.selvitec.cinematic.station.Sessions;
import com.selvitec.cinematic.station.StationKind;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** station-scene core: using a station begins a session; the scene runs to ACTIVE and back out; leaving, a hit, a fall, distance or a change of level ends it. */
class StationSceneTest {
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void useBeginsSessionRunsToActiveAndLeaves() {
        BlockPos pos = World.place(40, 40, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        ServerPlayer player = Launcher.player();

        World.use(pos);
        // The phase changes on the client as soon as the use is made, before any tick runs; the
        // message includes the refusal reason if the scene did not start.
        assertEquals(Scene.Phase.INTRO, Scene.phase, "the use starts the walk-up: " + Scene.refused);
        assertInstanceOf(TableStation.class, Scene.station);
        // The first tick lets the server handle BEGIN; the second lets the seated notice travel
        // back to the client.
        Launcher.tick(1);
        // The server took the BEGIN and keeps the session; the client learned the player is seated.
        Sessions.Session session = Sessions.get(player);
        assertNotNull(session);
        assertEquals(pos, session.pos());
        assertEquals(StationKind.TABLE, session.kind());
        Launcher.tick(1);
        assertEquals(StationKind.TABLE, ClientPayloads.atStation(MC.player.getId()));

        assertTrue(World.until(() -> Scene.phase == Scene.Phase.ACTIVE, 6), "the scene settles");
        // While the scene is ACTIVE, it holds the screen open.
        assertInstanceOf(SceneScreen.class, MC.gui.screen());

        Scene.leave();
        // OUTRO begins at once on the client; the two ticks that follow carry LEAVE to the server.
        assertEquals(Scene.Phase.OUTRO, Scene.phase);
        Launcher.tick(2);
        assertNull(Sessions.get(player), "LEAVE ends the server session");
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6), "the outro runs out");
        assertNull(MC.gui.screen());
        assertNull(ClientPayloads.atStation(MC.player.getId()));
    }

    @Test
    void serverChecksReachAndMenu() {
        BlockPos pos = World.place(60, 40, Blocks.CRAFTING_TABLE.defaultBlockState());
        ServerPlayer player = Launcher.player();
        // Out of reach: the server refuses the BEGIN.
        player.snapTo(pos.getX() + 9.5, 0, pos.getZ() + 0.5, 90, 0);
        // This tick lets the client catch up with the new position before the action is sent.
        Launcher.tick(1);
        World.act(pos, StationKind.TABLE, StationActionPayload.Action.BEGIN, 0, 0, false, Direction.EAST.get2DDataValue());
        assertNull(Sessions.get(player));
        // Not a table: refused.
        World.standAt(pos, Direction.NORTH);
        // The block above the table is air, because place clears three layers around the table and
        // only sets the table itself.
        World.act(pos.above(), StationKind.TABLE, StationActionPayload.Action.BEGIN, 0, 0, false, Direction.NORTH.get2DDataValue());
        assertNull(Sessions.get(player));
        // Another container open: refused.
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inventory, p) -> new net.minecraft.world.inventory.CrafterMenu(id, inventory), net.minecraft.network.chat.Component.empty()));
        // A crafter menu is open at this point, so BEGIN is refused even though the table is in
        // reach.
        World.act(pos, StationKind.TABLE, StationActionPayload.Action.BEGIN, 0, 0, false, Direction.NORTH.get2DDataValue());
        assertNull(Sessions.get(player));
        player.closeContainer();
        // In reach with only the inventory open: accepted.
        World.act(pos, StationKind.TABLE, StationActionPayload.Action.BEGIN, 0, 0, false, Direction.NORTH.get2DDataValue());
        assertNotNull(Sessions.get(player));
        // The block goes: the session ends.
        World.act(pos, StationKind.TABLE, StationActionPayload.Action.LEAVE, 0, 0, false, 0);
        assertNull(Sessions.get(player));
    }

    @Test
    void changingLevelEndsTheSession() {
        BlockPos pos = World.place(120, 40, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        World.act(pos, StationKind.TABLE, StationActionPayload.Action.BEGIN, 0, 0, false, Direction.NORTH.get2DDataValue());
        ServerPlayer player = Launcher.player();
        assertNotNull(Sessions.get(player));
        // This is the extra test dimension; the session is read while the player is inside it.
        ServerLevel elsewhere = player.getServer().getLevel(ResourceKey.create(Registries.DIMENSION,
                Identifier.fromNamespaceAndPath("selvitec_test", "elsewhere")));
        player.teleportTo(elsewhere, player.getX(), player.getY(), player.getZ(), Set.of(), player.getYRot(), player.getXRot(), true);
        Sessions.Session left = Sessions.get(player);
        // The player is moved back before the assertion, so a failed check still leaves the player
        // in the main test level for later tests.
        player.teleportTo(Launcher.level(), player.getX(), player.getY(), player.getZ(), Set.of(), player.getYRot(), player.getXRot(), true);
        assertNull(left, "the session ends with the level");
    }

    @Test
    void leavingTheServerEndsTheSession() {
        BlockPos pos = World.place(120, 40, Blocks.CRAFTING_TABLE.defaultBlockState());
        ServerPlayer friend = new ServerPlayer(Launcher.server(), Launcher.level(), new GameProfile(UUID.randomUUID(), "Friend"));
        // The friend stands 0.9 north of the table's centre and faces south toward it (yaw 0),
        // which is the same spot standAt uses for NORTH.
        friend.snapTo(pos.getX() + 0.5, 0, pos.getZ() - 0.4, 0, 30);
        Launcher.server().getPlayerList().placeNewPlayer(friend);
        // Another player's client begins a session at the table, then that player leaves.
        ServerPlayNetworking.deliver(friend, new StationActionPayload(pos, StationKind.TABLE, StationActionPayload.Action.BEGIN,
                0, 0, false, Direction.NORTH.get2DDataValue()));
        // The session exists straight after delivery, so the payload is handled without waiting
        // for a tick.
        assertNotNull(Sessions.get(friend));
        Launcher.server().getPlayerList().remove(friend);
        // After the friend is removed from the player list, nothing is kept for them.
        assertNull(Sessions.get(friend));
    }

    @Test
    void hitEndsScene() {
        BlockPos pos = World.place(80, 40, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        // One point of generic damage is dealt on the server; the following tick brings the hit to
        // the client, which must already be in OUTRO.
        Launcher.player().hurtServer(Launcher.level(), Launcher.level().damageSources().generic(), 1.0F);
        Launcher.tick(1);
        assertEquals(Scene.Phase.OUTRO, Scene.phase, "a hit ends the scene");
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
        assertNull(Sessions.get(Launcher.player()));
    }

    @Test
    void distanceAndFallEndScene() {
        BlockPos pos = World.place(100, 40, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        // Carried away: the server's own check ends the session and closes the scene.
        ServerPlayer player = Launcher.player();
        // The player is moved 20 blocks east, and six ticks give the server's distance check time
        // to run and reach the client.
        player.snapTo(pos.getX() + 20.5, 0, pos.getZ() + 0.5, 0, 0);
        Launcher.tick(6);
        assertNull(Sessions.get(player));
        // Either phase is accepted, because the outro may already have finished within those
        // ticks.
        assertTrue(Scene.phase == Scene.Phase.OUTRO || Scene.phase == Scene.Phase.NONE, "distance ends the scene");
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));

        // A fall of more than 0.7 blocks ends the scene.
        World.standAt(pos, Direction.NORTH);
        assertTrue(World.enter(pos), "the scene settles again: " + Scene.refused);
        // The player is raised to y 3, three blocks above where they stood, and marked as not on
        // the ground, so twelve ticks of dropping count as a fall.
        player.snapTo(player.getX(), 3, player.getZ(), player.getYRot(), player.getXRot());
        player.setOnGround(false);
        Launcher.tick(12);
        assertEquals(Scene.Phase.OUTRO, Scene.phase, "a fall ends the scene");
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
    }
}

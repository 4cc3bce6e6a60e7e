/*
 * Drives the avatar mod end to end inside a launched game: each test writes an avatar folder under
 * the mod's directory, selects it, ticks the game with Launcher.tick and then checks results both
 * through Java statics and through Lua evaluated in the avatar's own sandbox. The selected avatar,
 * draw settings, nameplate, player pitch, permission levels and the local player's transfer and
 * ping records are global and outlive a test. reset clears the transfer and ping records, and each
 * test that changes tint, texture visibility, nameplate, pitch or a permission level sets it back.
 * start must run before any test touches the game.
 */
package com.selvitec.avatar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.client.AvatarLayer;
import com.selvitec.avatar.client.AvatarNameplate;
import com.selvitec.avatar.client.AvatarPickerScreen;
import com.selvitec.avatar.client.AvatarSelection;
import com.selvitec.avatar.client.AvatarSoundFiles;
import com.selvitec.avatar.client.AvatarSounds;
import com.selvitec.avatar.client.AvatarWheelScreen;
import com.selvitec.avatar.client.RemoteAvatars;
import com.selvitec.avatar.net.AvatarBundle;
import com.selvitec.avatar.net.AvatarNetwork;
import com.selvitec.avatar.net.AvatarPing;
import com.selvitec.avatar.net.AvatarTransfer;
import com.selvitec.avatar.net.AvatarUpload;
import com.selvitec.avatar.permissions.AvatarPermissions;
import com.selvitec.avatar.permissions.Permissions;
import com.selvitec.avatar.render.AvatarDrawSettings;
import com.selvitec.avatar.render.VanillaModelSettings;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.luaj.vm2.LuaValue;

/** The avatar jobs, each through the mod as the launcher loads it, on avatar folders the tests write. */
class AvatarJobsTest {
    /**
     * Held for the whole class; the helpers reach the screen, key options, window, mouse and
     * entity renderers through it.
     */
    private static final Minecraft MC = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        // Runs once for the class; every test relies on the player, server and level it sets up.
        Launcher.start();
    }

    /** The player starts each test with nothing shared and no ping counted in the last second. */
    @BeforeEach
    void reset() {
        // Without this, an upload left by an earlier test would satisfy the picker test's shared
        // check before its own upload happens.
        AvatarTransfer.forget(Launcher.player().getUUID());
        // Clears the per-second ping count so the limit test starts from an empty window.
        AvatarPing.forget(Launcher.player().getUUID());
    }

    /** Writes an avatar folder: avatar.json, one script, the test model and a 16x8 skin texture. */
    private static Path write(String name, String lua) throws IOException {
        // The same avatars directory the picker lists; reusing a name overwrites the files in
        // place.
        Path folder = SelvitecMod.getSelvitecDirectory().resolve("avatars").resolve(name);
        Files.createDirectories(folder.resolve("textures"));
        // The name goes into the JSON unescaped, so it must not contain quotes or backslashes.
        Files.writeString(folder.resolve("avatar.json"), "{\"name\": \"" + name + "\", \"author\": \"Tester\"}");
        Files.writeString(folder.resolve("script.lua"), lua);
        // The model must be on the test classpath; a missing resource gives a null stream and the
        // test fails here.
        try (InputStream model = AvatarJobsTest.class.getResourceAsStream("/model.bbmodel")) {
            Files.write(folder.resolve("model.bbmodel"), model.readAllBytes());
        }
        // A blank image whose 16 by 8 size is what textures.width and textures.height report
        // later.
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_ARGB), "png", folder.resolve("textures/skin.png").toFile());
        return folder;
    }

    private static Avatar select(String name, String lua) throws IOException {
        // When select throws, the previously chosen avatar stays current, as the broken-folder
        // check relies on.
        AvatarSelection.select(write(name, lua));
        return AvatarSelection.current();
    }

    /** Runs a Lua expression in the current avatar's sandbox, as the avatar's own code. */
    private static LuaValue eval(String expression) {
        Avatar avatar = AvatarSelection.current();
        // Because "return " is prepended, the argument must be one expression; statements are
        // wrapped in a function called in place. arg1 keeps only the first result, so for pcall it
        // is the success flag.
        return avatar.run(avatar.loadScript("probe", "return " + expression), new Avatar.Instructions(100_000)).arg1();
    }

    private static KeyMapping key(String name) {
        // Looks the mapping up by its translation key; orElseThrow fails the test if the mod never
        // registered it.
        return MC.options.keyMappings.stream().filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
    }

    private static SubmitNodeStorage draw(Entity entity) {
        // The cast lets the renderer take the raw entity; it is unchecked because the dispatcher
        // returns a wildcard type.
        @SuppressWarnings("unchecked")
        EntityRenderer<Entity, EntityRenderState> renderer = (EntityRenderer<Entity, EntityRenderState>) MC.getEntityRenderDispatcher().getRenderer(entity);
        // A fresh storage per call, so vertexCount counts only this one draw.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // Partial tick 1 renders the entity at its current position.
        renderer.submit(renderer.createRenderState(entity, 1F), new PoseStack(), storage, new CameraRenderState());
        return storage;
    }

    @Test
    void pickerListsFoldersAndSelectingLoadsModelScriptsAndUpload() throws IOException {
        Path folder = write("picked", "loaded = true");
        assertTrue(AvatarPickerScreen.listAvatarFolders().contains(folder));
        KeyMapping picker = key("key.selvitec_avatar.picker");
        // Press and release before ticking, so the game sees one click and opens the picker on
        // that tick.
        picker.setDown(true);
        picker.setDown(false);
        Launcher.tick(1);
        AvatarPickerScreen screen = assertInstanceOf(AvatarPickerScreen.class, MC.gui.screen());
        Button button = null;
        // Scans every child; if two buttons share the label, the last one wins.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof Button b && b.getMessage().getString().equals("picked")) {
                button = b;
            }
        }
        assertNotNull(button);
        // Left button (0), one pixel inside the button's top-left corner.
        screen.mouseClicked(new MouseButtonEvent(button.getX() + 1, button.getY() + 1, new MouseButtonEvent.MouseButtonInfo(0, 0)), false);
        assertNull(MC.gui.screen());
        assertEquals(folder, AvatarSelection.currentFolder());
        assertTrue(eval("loaded").toboolean());
        assertEquals(List.of("skin"), AvatarDrawSettings.textureNames());
        // The test model's head bone comes first in the rig.
        assertEquals(0, AvatarSelection.rig().boneIndex("head"));
        // The upload is sent on a later tick, not during selection.
        Launcher.tick(1);
        assertNotNull(AvatarTransfer.shared(Launcher.player().getUUID()));

        // A folder without avatar.json does not load, and the chosen avatar stays whole.
        Path broken = write("broken", "");
        Files.delete(broken.resolve("avatar.json"));
        assertThrows(IOException.class, () -> AvatarSelection.select(broken));
        assertEquals(folder, AvatarSelection.currentFolder());
    }

    @Test
    void layerDrawsTheChosenAvatarOnTheLocalPlayer() throws IOException {
        select("drawn", "");
        // The counter goes up by one each time the layer draws the local player.
        long before = AvatarLayer.drawnSubmits();
        SubmitNodeStorage shown = draw(MC.player);
        assertEquals(before + 1, AvatarLayer.drawnSubmits());
        // The model's north and south faces, four corners each.
        assertEquals(8, shown.vertexCount());
        AvatarDrawSettings.setTextureVisible("skin", false);
        // With the only texture hidden, no faces are submitted.
        assertEquals(0, draw(MC.player).vertexCount());
        AvatarDrawSettings.setTextureVisible("skin", true);
    }

    @Test
    void rigPlaysKeyframesWithMolang() throws IOException {
        select("animated", "animations.play('nod') animations.setVariable('tilt', 7)");
        Launcher.tick(10);
        // Ten ticks are half a second: query.time * 40 gives 20 degrees.
        assertEquals(20, eval("animations.getRotation('head', 'x')").todouble(), 1e-3);
        // The tilt variable set from Lua comes out as the z rotation.
        assertEquals(7, eval("animations.getRotation('head', 'z')").todouble(), 1e-3);
        assertTrue(eval("animations.isPlaying('nod')").toboolean());
        // An unknown animation raises an error, so pcall's first result is false.
        assertFalse(eval("pcall(animations.play, 'missing')").toboolean());
    }

    @Test
    void tickEventRunsEachTickAndBadScriptsAreStopped() throws IOException {
        Avatar avatar = select("ticking", "ticks = 0 events.TICK:register(function() ticks = ticks + 1 end)");
        Launcher.tick(3);
        // The counter starts at 0 during selection, then each of the three ticks calls the handler
        // once.
        assertEquals(3, eval("ticks").toint());
        assertFalse(avatar.scriptError);
        // The sandbox removes these globals before the avatar's code runs.
        assertTrue(eval("io == nil and os == nil and luajava == nil and debug == nil and dofile == nil").toboolean());

        Avatar looping = select("looping", "events.TICK:register(function() while true do end end)");
        // Loading only registers the handler; the loop has not run yet.
        assertFalse(looping.scriptError);
        Launcher.tick(1);
        // The endless handler is stopped and flagged on the first tick that calls it.
        assertTrue(looping.scriptError);

        // An error at load time flags the avatar while select is still running.
        assertTrue(select("failing", "error('broken')").scriptError);
    }

    @Test
    void wheelButtonRunsItsCallbackOnRelease() throws IOException {
        select("wheel", "wheel.addPage('main') wheel.addAction('main', 'a', function() a = true end)"
                + " wheel.addAction('main', 'b', function() b = true end)");
        KeyMapping wheel = key("key.selvitec_avatar.wheel");
        wheel.setDown(true);
        // Holding the key opens the wheel on the next tick.
        Launcher.tick(1);
        AvatarWheelScreen screen = assertInstanceOf(AvatarWheelScreen.class, MC.gui.screen());
        // The second of two buttons sits below the centre; the cursor is in window pixels.
        int[] second = screen.buttonCentres().get(1);
        // GUI coordinates times this scale give window pixels; for a window 1708 wide with a GUI
        // width of 854, scale is 2, so a centre at (427, 300) moves the cursor to (854, 600).
        double scale = (double) MC.getWindow().getScreenWidth() / MC.getWindow().getGuiScaledWidth();
        MC.mouseHandler.onMove(0L, second[0] * scale, second[1] * scale);
        wheel.setDown(false);
        // Releasing the key closes the wheel and runs the action under the cursor.
        Launcher.tick(1);
        assertNull(MC.gui.screen());
        assertTrue(eval("b").toboolean());
        // The first action never ran, so a was never set.
        assertTrue(eval("a").isnil());
    }

    @Test
    void pingsReachListenersThroughTheServerWithinLimits() throws IOException {
        // The listener joins the sender UUID, ping name and text into one string.
        select("pinging", "got = {} pings.listen(function(sender, name, text) got[#got + 1] = sender .. name .. text end)");
        assertTrue(eval("pings.send('hi', 'there')").toboolean());
        // Two ticks carry the ping from client to server and back to the listener.
        Launcher.tick(2);
        assertEquals(Launcher.player().getUUID() + "hithere", eval("got[1]").tojstring());
        // Four pings a second: the first and three more pass, the rest are dropped.
        eval("(function() for i = 1, 5 do pings.send('n', 't') end end)()");
        Launcher.tick(2);
        // One earlier ping plus three of the five makes four entries.
        assertEquals(4, eval("#got").toint());
        // A 33-character ping name is refused with an error.
        assertFalse(eval("pcall(pings.send, string.rep('x', 33), '')").toboolean());
    }

    @Test
    void uploadIsCheckedStoredAndDeliveredToOtherPlayers() throws IOException {
        // A second player placed a few blocks from the origin, so it receives deliveries as
        // another player would.
        ServerPlayer friend = new ServerPlayer(Launcher.server(), Launcher.level(), new GameProfile(UUID.randomUUID(), "Friend"));
        friend.setPos(3, 0, 3);
        Launcher.server().getPlayerList().placeNewPlayer(friend);
        try {
            Path folder = write("shared", "");
            // In the bundle the model sits under models/, unlike the flat folder layout.
            byte[] bundle = AvatarBundle.pack(Map.of(
                    "avatar.json", Files.readAllBytes(folder.resolve("avatar.json")),
                    "models/model.bbmodel", Files.readAllBytes(folder.resolve("model.bbmodel")),
                    "textures/skin.png", Files.readAllBytes(folder.resolve("textures/skin.png"))));
            // The friend's client uploads its avatar.
            ServerPlayNetworking.deliver(friend, new AvatarUpload.Payload(Permissions.Category.DEFAULT.index, bundle));
            Launcher.tick(2);
            // Two ticks let the server check and store the bundle and send it on to clients.
            assertNotNull(AvatarTransfer.shared(friend.getUUID()));
            // The client builds one geometry entry for the friend from the delivered model.
            assertEquals(1, RemoteAvatars.geometry(friend.getUUID()).size());
            // Same model, so the same 8 vertices as the local player.
            assertEquals(8, draw(friend).vertexCount());

            // Two bytes do not form a bundle.
            assertEquals(AvatarTransfer.Result.MALFORMED, AvatarTransfer.offer(friend.getUUID(), 1, new byte[] {5, 1}));
            // Level 9 lies beyond MAX's index of 3.
            assertEquals(AvatarTransfer.Result.BAD_LEVEL, AvatarTransfer.offer(friend.getUUID(), 9, bundle));
            AvatarPermissions.request(friend.getUUID(), Permissions.Category.BLOCKED.index);
            // Once the friend is blocked, the same valid bundle is refused.
            assertEquals(AvatarTransfer.Result.FORBIDDEN, AvatarTransfer.offer(friend.getUUID(), 1, bundle));
        } finally {
            // Restores the friend's level before the player leaves, whether or not an assertion
            // failed.
            AvatarPermissions.request(friend.getUUID(), Permissions.Category.DEFAULT.index);
            Launcher.server().getPlayerList().remove(friend);
        }
        assertNull(AvatarTransfer.shared(friend.getUUID()), "a player who leaves takes its shared avatar along");
    }

    @Test
    void requestedLevelIsClampedStoredAndAnnounced() {
        UUID me = Launcher.player().getUUID();
        ClientPlayNetworking.send(new AvatarNetwork.RequestPayload(Permissions.Category.MAX.index));
        Launcher.tick(2);
        // Requesting MAX is clamped, and HIGH is stored on the server.
        assertEquals(Permissions.Category.HIGH, AvatarPermissions.levelOf(me));
        // The stored level is also announced back to the client.
        assertEquals(Permissions.Category.HIGH, RemoteAvatars.levelOf(me));
        ClientPlayNetworking.send(new AvatarNetwork.RequestPayload(42));
        Launcher.tick(2);
        // An out-of-range index leaves the earlier level in place.
        assertEquals(Permissions.Category.HIGH, RemoteAvatars.levelOf(me));
        // Puts the local player back at DEFAULT for the tests that follow.
        ClientPlayNetworking.send(new AvatarNetwork.RequestPayload(Permissions.Category.DEFAULT.index));
        Launcher.tick(2);
    }

    @Test
    void ownSoundsAreDecodedHandedToTheSinkAndPlayed() throws Exception {
        // Decoding needs a Vorbis decoder behind the stand-in's JOrbisAudioStream.
        Assumptions.assumeTrue(getClass().getClassLoader().getResource("com/jcraft/jorbis/DspState.class") != null);
        List<Identifier> sunk = new ArrayList<>();
        // Records each buffer id the loader hands over instead of sending it to the sound engine.
        AvatarSoundFiles.setBufferSink((id, buffer) -> sunk.add(id));
        Path folder = write("sounding", "");
        Files.createDirectories(folder.resolve("sounds"));
        try (InputStream ogg = getClass().getResourceAsStream("/beep.ogg")) {
            Files.write(folder.resolve("sounds/beep.ogg"), ogg.readAllBytes());
        }
        AvatarSelection.select(folder);
        // Decoding happens away from the test thread; polls every 20 ms for up to 2 seconds until
        // a duration appears.
        for (int i = 0; i < 100 && AvatarSounds.ownDurationMillis("beep") < 0; i++) {
            Thread.sleep(20);
        }
        // A tenth of a second of audio, padded to whole Vorbis blocks.
        long millis = AvatarSounds.ownDurationMillis("beep");
        assertTrue(millis >= 100 && millis < 200, millis + " ms");
        // Exactly one buffer, under the own-sound path for beep.
        assertEquals(List.of(AvatarSounds.ownPath("beep")), sunk);
        // Stopping everything first makes the count below cover only the new sound.
        eval("sounds.stopAll()");
        eval("sounds.play('beep')");
        assertEquals(1, eval("sounds.active()").toint());
        // A sound the avatar does not have raises an error.
        assertFalse(eval("pcall(sounds.play, 'nothing')").toboolean());
    }

    @Test
    void dataConfigFileAndJsonKeepTheirLimits() throws IOException {
        select("storing", "");
        // save returns the data table, so load can be chained onto it.
        assertEquals("v", eval("data.save('k', 'v').load('k')").tojstring());
        assertTrue(eval("data.exists('k')").toboolean());
        // A key that climbs out of the data folder is refused.
        assertFalse(eval("pcall(data.save, '../k', 'v')").toboolean());
        assertEquals(2, eval("config.set('a', '1').set('b', 'x=y').count()").toint());
        // Only the first '=' separates key and value, so the value keeps its own '='.
        assertEquals("x=y", eval("config.get('b')").tojstring());
        assertTrue(eval("file.read('avatar.json')").tojstring().contains("storing"));
        // Reads are confined to the avatar's own folder.
        assertFalse(eval("pcall(file.read, '../picked/avatar.json')").toboolean());
        assertEquals(2, eval("json.parse('{\"a\": [1, 2]}').a[2]").toint());
        // Nine nested arrays go past the allowed depth, so parsing fails.
        assertFalse(eval("pcall(json.parse, string.rep('[', 9) .. string.rep(']', 9))").toboolean());
    }

    @Test
    void vanillaModelSettingsAreKeptForTheMixin() throws IOException {
        select("vanilla", "vanilla_model.setVisible('head', false).setPose('rightArm', 90, 0, 0)");
        // Part index 0 is the head, and index 2 the right arm set from Lua.
        assertFalse(VanillaModelSettings.visible(0));
        assertTrue(VanillaModelSettings.posed(2));
        // 90 degrees on the x axis (axis 0) is stored as π/2 radians.
        assertEquals(Math.PI / 2, VanillaModelSettings.poseRadians(2, 0), 1e-6);
        assertTrue(VanillaModelSettings.needsPass());
        assertFalse(eval("pcall(vanilla_model.setVisible, 'tail', false)").toboolean());
        eval("vanilla_model.clear()");
        assertTrue(VanillaModelSettings.visible(0));
        // After clear, one more pass is still needed so the mixin can undo what it applied.
        assertTrue(VanillaModelSettings.needsPass());
        VanillaModelSettings.resetApplied();
        // The flag drops only once the applied state has been reset.
        assertFalse(VanillaModelSettings.needsPass());
    }

    @Test
    void smallApisReadTheGameAndSetTheAvatar() throws IOException {
        select("small", "");
        // Pitch 90 looks straight down, so the raycast below hits the block under the player; the
        // tick lets the game see the new angle.
        Launcher.player().setXRot(90);
        Launcher.tick(1);
        eval("renderer.setTint(1, 0.5, 0)");
        // Channels are scaled to 0..255: 1 gives 0xFF, 0.5 gives 127.5 which becomes 0x80, 0 gives
        // 0x00, with alpha at 0xFF.
        assertEquals(0xFFFF8000, AvatarDrawSettings.tint());
        AvatarDrawSettings.setTint(0xFFFFFFFF);
        assertEquals(16, eval("textures.width('skin')").toint());
        assertEquals(8, eval("textures.height('skin')").toint());
        eval("nameplate.set('Hero')");
        assertEquals("Hero", AvatarNameplate.get());
        // A 33-character nameplate is refused with an error.
        assertFalse(eval("pcall(nameplate.set, string.rep('x', 33))").toboolean());
        AvatarNameplate.clear();
        long spawned = (long) eval("particles.spawned()").todouble();
        assertTrue(eval("particles.spawn('minecraft:heart', 0, 1, 0)").toboolean());
        assertFalse(eval("pcall(particles.spawn, 'minecraft:barrier', 0, 1, 0)").toboolean());
        Launcher.tick(1);
        // Particles are counted when the tick spawns them; the refused barrier adds nothing.
        assertEquals(spawned + 1, (long) eval("particles.spawned()").todouble());
        assertEquals("minecraft:grass_block", eval("raycast.block(10)").tojstring());
        // Reads the block under the origin.
        assertEquals("minecraft:grass_block", eval("world.getBlockId(0, -1, 0)").tojstring());
        assertTrue(eval("world.getTime()").tolong() > 0);
        assertTrue(eval("host.isHost() and host.isSingleplayer() and host.playerCount() == 1").toboolean());
        assertEquals("minecraft:overworld", eval("host.dimension()").tojstring());
        assertTrue(eval("client.fps() > 0 and client.windowWidth() > 0 and #client.gameVersion() > 0").toboolean());
        assertEquals("Player", eval("local_player.getName()").tojstring());
        assertTrue(eval("local_player.isOnGround() and local_player.getHealth() > 0").toboolean());
        assertTrue(eval("keybinds.has('key.jump') and not keybinds.isDown('key.jump')").toboolean());
        assertEquals("small", eval("avatar.getName()").tojstring());
        assertEquals("Tester", eval("avatar.getAuthor()").tojstring());
        assertEquals(Launcher.player().getUUID().toString(), eval("avatar.getOwner()").tojstring());
        // Restores level pitch for later tests.
        Launcher.player().setXRot(0);
    }
}

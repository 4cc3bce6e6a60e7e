package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** settings: the settings file is read at start and written back, and the settings screen changes it. */
class SettingsTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("selvitec_cinematic-client.json");

    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    private static JsonObject file() throws Exception {
        return JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
    }

    private static Button button(SettingsScreen screen, String text) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof Button b && b.getMessage().getString().contains(text)) return b;
        }
        return null;
    }

    @Test
    void fileIsReadAndWrittenAndTheScreenChangesIt() throws Exception {
        // Loaded at client start: the file exists and holds every setting.
        assertTrue(Settings.SPEC.isLoaded());
        assertTrue(Files.exists(FILE));
        assertTrue(file().has("camera.letterbox"));

        // A file edited outside the game is read.
        JsonObject edited = file();
        edited.addProperty("camera.letterbox", false);
        edited.addProperty("camera.quickWindow", 20);
        Files.writeString(FILE, edited.toString());
        Settings.SPEC.load();
        assertFalse(Settings.letterbox());
        assertEquals(20, Settings.quickWindow());

        // The settings key opens the screen.
        CinematicKeys.SETTINGS.setDown(true);
        CinematicKeys.SETTINGS.release();
        Launcher.tick(1);
        SettingsScreen screen = assertInstanceOf(SettingsScreen.class, MC.gui.screen());
        screen.init(640, 360);

        // Page on to the letterbox option and press it: the setting flips and is saved at once.
        Button letterbox = button(screen, "configuration.letterbox");
        for (int page = 0; letterbox == null && page < 6; page++) {
            button(screen, "→").onPress();
            letterbox = button(screen, "configuration.letterbox");
        }
        assertNotNull(letterbox, "the letterbox option is on a page");
        letterbox.onPress();
        assertTrue(Settings.letterbox());
        assertTrue(file().get("camera.letterbox").getAsBoolean());
        assertTrue(letterbox.getMessage().getString().contains("options.on"));

        // Done closes the screen and saves.
        button(screen, "gui.done").onPress();
        assertEquals(null, MC.gui.screen());
        assertEquals(20, file().get("camera.quickWindow").getAsInt());
    }
}

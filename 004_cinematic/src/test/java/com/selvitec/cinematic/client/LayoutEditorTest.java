package com.selvitec.cinematic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.Window;

import java.lang.reflect.Field;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** layout editors: in developer mode a profile is edited through the panel, saved to its layout file, and read back. */
class LayoutEditorTest {
    @BeforeAll
    static void start() {
        World.start();
    }

    @BeforeEach
    void clean() {
        World.reset();
    }

    @Test
    void tableLayoutIsEditedSavedAndReadBack() throws Exception {
        BlockPos pos = World.place(40, 360, Blocks.CRAFTING_TABLE.defaultBlockState());
        World.standAt(pos, Direction.NORTH);
        assertTrue(World.enter(pos), "the scene settles: " + Scene.refused);
        TableStation station = Scene.station(TableStation.class);
        assertNotNull(station);
        TableGridEditor editor = station.gridEditor;
        // Start from the vanilla profiles, whatever an earlier run left in the file.
        TableLayout[] vanilla = {TableLayout.VANILLA, TableLayout.VANILLA, TableLayout.VANILLA};
        assertTrue(TableLayouts.save(vanilla, 0));
        double after = 3.0;

        // The panel's toggle sits at the right edge, mid-height, sized by the gui scale.
        Window window = Minecraft.getInstance().getWindow();
        int gw = window.getGuiScaledWidth(), gh = window.getGuiScaledHeight();
        float scale = Math.min(1f, Math.min(gh / 380f, gw / 650f));
        double toggleX = gw - 8 - 30 * scale + 2, toggleY = gh * .45 + 2;
        // Out of developer mode there is no toggle.
        editor.click(toggleX, toggleY, 0);
        assertFalse(editor.editing());
        Settings.DEVELOPER_MODE.set(true);
        editor.click(toggleX, toggleY, 0);
        assertTrue(editor.editing(), "developer mode opens the panel");
        World.until(() -> false, 0.6);

        // The panel slides in against the right edge; a scroll on the rotation row turns the grid 3 degrees.
        double x = gw - 8 - 164 * scale, y = gh * .14;
        double rowY = y + (64 + 2 * 25 + 4) * scale;
        for (int i = 0; i < 3; i++) editor.scroll(x + 40 * scale, rowY, 1);
        // Save, at the left of the bottom row.
        editor.click(x + 40 * scale, y + 272 * scale, 0);
        assertFalse(editor.editing(), "saved and closed");

        // The file holds the edited profile.
        assertTrue(Files.exists(TableLayouts.path()));
        JsonObject saved = JsonParser.parseString(Files.readString(TableLayouts.path())).getAsJsonObject();
        int selected = saved.get("selected").getAsInt();
        assertEquals(after, saved.getAsJsonArray("profiles").get(selected).getAsJsonObject().get("rotation").getAsDouble(), 1e-9);

        // Read back as at the next start: the layouts load from the file.
        Field loaded = TableLayouts.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        assertEquals(after, TableLayouts.profiles()[TableLayouts.selected()].rotation(), 1e-9);
        assertEquals(after, TableLayouts.current().rotation(), 1e-9);

        Scene.leave();
        assertTrue(World.until(() -> Scene.phase == Scene.Phase.NONE, 6));
        assertTrue(TableLayouts.save(vanilla, 0));
    }
}

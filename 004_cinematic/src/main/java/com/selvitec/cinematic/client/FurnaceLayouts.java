/*
 * Keeps three layout profiles and a selected index for each furnace kind, stored as one versioned
 * JSON file in the config directory. The file loads lazily on first access; a missing or invalid
 * file leaves every slot VANILLA. frame() moves the displayed layout per kind exponentially toward
 * either the editor's preview draft or the saved selected profile. save() updates memory only
 * after the file write succeeds, then drops that kind's preview.
 */
package com.selvitec.cinematic.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvitec.cinematic.Cinematic;
import com.selvitec.cinematic.station.StationKind;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

/** Global versioned layout profiles plus per-frame live preview interpolation. */
final class FurnaceLayouts {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "selvitec_cinematic-furnace-layouts.json";
    /**
     * Indexed [kind][profile] using index(); replaced wholesale on load and save.
     */
    private static FurnaceAppearance[][] profiles = defaults();
    private static int[] selected = new int[3];
    /**
     * Layout actually displayed per kind; it trails its target through frame().
     */
    private static final FurnaceAppearance[] current = {FurnaceAppearance.VANILLA, FurnaceAppearance.VANILLA, FurnaceAppearance.VANILLA};
    /**
     * Per-kind draft set by the editor; while non-null it replaces the saved profile as frame()'s
     * target.
     */
    private static final FurnaceAppearance[] preview = new FurnaceAppearance[3];
    private static boolean loaded;

    private FurnaceLayouts() {}
    /**
     * Any kind other than the three furnace kinds throws.
     */
    static int index(StationKind kind) {
        return switch (kind) {
            case FURNACE -> 0;
            case SMOKER -> 1;
            case BLAST_FURNACE -> 2;
            default -> throw new IllegalArgumentException("Not a furnace: " + kind);
        };
    }
    private static FurnaceAppearance[][] defaults() {
        var values = new FurnaceAppearance[3][3];
        for (FurnaceAppearance[] row : values) Arrays.fill(row, FurnaceAppearance.VANILLA);
        return values;
    }
    static Path path() { return FabricLoader.getInstance().getConfigDir().resolve(FILE); }
    private static void load() {
        if (loaded) return;
        // Set before reading, so a bad file is tried once per session and not on every call.
        loaded = true;
        if (Files.exists(path())) {
            try {
                if (Files.size(path()) > 131072L) throw new IOException("Layout file is too large");
                Saved saved = JSON.fromJson(Files.readString(path()), Saved.class);
                // Outer arrays must have exactly three entries and version must be 1; anything
                // else is treated as unreadable.
                if (saved == null || saved.version != 1 || saved.selected == null || saved.selected.length != 3
                    || saved.profiles == null || saved.profiles.length != 3) throw new IOException("Unsupported layout file");
                FurnaceAppearance[][] restored = defaults();
                for (int station = 0; station < 3; ++station) {
                    if (saved.profiles[station] == null || saved.profiles[station].length != 3) throw new IOException("Invalid profile count");
                    for (int profile = 0; profile < 3; ++profile)
                        if (saved.profiles[station][profile] != null) restored[station][profile] = saved.profiles[station][profile];
                }
                profiles = restored;
                // Out-of-range selections are clamped, e.g. 5 becomes 2 and -1 becomes 0.
                for (int station = 0; station < 3; ++station) selected[station] = Math.max(0, Math.min(2, saved.selected[station]));
            } catch (IOException | RuntimeException exception) {
                Cinematic.LOGGER.warn("[Cinematic] Could not load furnace layouts; using vanilla", exception);
            }
        }
        // Runs even after a failed load, so current always starts on the selected profile without
        // blending.
        for (int station = 0; station < 3; ++station) current[station] = profiles[station][selected[station]];
    }
    static FurnaceAppearance current(StationKind kind) { load(); return current[index(kind)]; }
    static FurnaceAppearance[] profiles(StationKind kind) { load(); return profiles[index(kind)].clone(); }
    static int selected(StationKind kind) { load(); return selected[index(kind)]; }
    static void preview(StationKind kind, FurnaceAppearance draft) { preview[index(kind)] = draft; }
    static void cancelPreview(StationKind kind) { preview[index(kind)] = null; }
    static void frame(double dt) {
        load();
        for (int station = 0; station < 3; ++station) {
            FurnaceAppearance target = preview[station] == null ? profiles[station][selected[station]] : preview[station];
            if (current[station].equals(target)) continue;
            // Frame-rate independent easing: at dt = 1/60 each frame covers about 26% of the
            // remaining gap.
            current[station] = current[station].blend(target, 1 - Math.exp(-18 * dt));
            boolean close = true;
            for (int zone = 0; zone < 5; ++zone) for (int field = 0; field < 10; ++field)
                close &= Math.abs(current[station].region(zone).value(field) - target.region(zone).value(field)) < .00001;
            // Snaps once all fifty values are within 1e-5, so later frames skip the blend through
            // the equals check.
            if (close) current[station] = target;
        }
    }
    static boolean save(StationKind kind, FurnaceAppearance[] drafts, int active) {
        load();
        if (drafts.length != 3 || active < 0 || active > 2 || Arrays.stream(drafts).anyMatch(Objects::isNull)) return false;
        // The outer array is copied and only this kind's row is replaced by a copy of drafts, so
        // the caller's later edits to its array do not alias stored state.
        var next = profiles.clone();
        var nextSelected = selected.clone();
        next[index(kind)] = drafts.clone();
        nextSelected[index(kind)] = active;
        try {
            LayoutFiles.write(path(), JSON.toJson(new Saved(1, nextSelected, next)) + "\n");
            // Memory changes only after the write returns, so a failed save leaves the previous
            // profiles and selection in use.
            profiles = next;
            selected = nextSelected;
            cancelPreview(kind);
            return true;
        } catch (IOException | RuntimeException exception) {
            Cinematic.LOGGER.warn("[Cinematic] Could not save furnace layouts", exception);
            return false;
        }
    }
    private record Saved(int version, int[] selected, FurnaceAppearance[][] profiles) {}
}

/*
 * Keeps three saved layout profiles and a selected slot for each of twelve station kinds, loaded
 * lazily from a JSON file in the config directory on the first read, frame or save. frame eases
 * each kind's displayed appearance toward its preview draft or its selected profile, and tells
 * ShelfLayoutBooks when the bookshelf layout turns custom or vanilla. save writes the whole set to
 * disk first and only then swaps it into memory, so a failed write leaves the loaded state
 * untouched. preview and cancelPreview only set the easing target and never touch the file.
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

/** Per-station layout profiles, saved in the config directory, with eased transitions and live previews. */
final class SpatialLayouts {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "selvitec_cinematic-spatial-layouts.json";

    /**
     * Rows follow the index order and columns are the three profile slots; every entry is VANILLA
     * until load replaces it.
     */
    private static SpatialAppearance[][] profiles = defaults();
    private static final int TYPES = 12;
    /**
     * Chosen profile slot per station index, always clamped to 0 to 2.
     */
    private static int[] selected = new int[TYPES];
    /**
     * Shown appearance per station; while frame eases it, it holds a blend that matches no stored
     * profile.
     */
    private static final SpatialAppearance[] current = vanillaRow();
    /**
     * Unsaved draft per station; while non-null it replaces the selected profile as the easing
     * target.
     */
    private static final SpatialAppearance[] preview = new SpatialAppearance[TYPES];
    private static boolean loaded;
    /**
     * True while the shown bookshelf layout differs from vanilla; frame notifies ShelfLayoutBooks
     * only when this flips.
     */
    private static volatile boolean customShelf;
    private SpatialLayouts() {}
    static boolean customShelf() { return customShelf; }
    /**
     * Fixed position of each kind in every per-station array and in the saved file; older files
     * cover only a prefix of this order, and any other kind throws.
     */
    static int index(StationKind kind) { return switch (kind) {
        case CRAFTER -> 0; case CHISELED_BOOKSHELF -> 1; case BREWING -> 2; case LOOM -> 3; case ENCHANTING -> 4;
        case ANVIL -> 5; case GRINDSTONE -> 6; case STONECUTTER -> 7; case CAMPFIRE -> 8; case LECTERN -> 9;
        case BEACON -> 10; case JUKEBOX -> 11; default -> throw new IllegalArgumentException("Not a spatial layout: " + kind);
    }; }
    private static SpatialAppearance[][] defaults() {
        SpatialAppearance[][] v = new SpatialAppearance[TYPES][3];
        for (SpatialAppearance[] row : v) java.util.Arrays.fill(row, SpatialAppearance.VANILLA);
        return v;
    }
    private static SpatialAppearance[] vanillaRow() {
        SpatialAppearance[] row = new SpatialAppearance[TYPES];
        Arrays.fill(row, SpatialAppearance.VANILLA);
        return row;
    }
    static Path path() { return FabricLoader.getInstance().getConfigDir().resolve(FILE); }
    private static void load() {
        if (loaded) return;
        // Set before reading, so a rejected or unreadable file is tried only once and the vanilla
        // defaults stay.
        loaded = true;
        if (Files.exists(path())) try {
            if (Files.size(path()) > 128 * 1024) throw new IOException("Layout file is too large");
            var saved = JSON.fromJson(Files.readString(path()), Saved.class);
            // Older file versions stored fewer station types.
            int count = saved == null ? -1 : saved.version == 1 ? 3 : saved.version == 2 ? 5 : saved.version == 3 ? TYPES : -1;
            if (count < 0 || saved.selected == null || saved.selected.length != count
                    || saved.profiles == null || saved.profiles.length != count) throw new IOException("Unsupported layout file");
            var restored = defaults();
            for (int type = 0; type < count; type++) {
                if (saved.profiles[type] == null || saved.profiles[type].length != 3) throw new IOException("Invalid profile count");
                // A null slot in the file keeps its vanilla default instead of failing the load.
                for (int slot = 0; slot < 3; slot++) if (saved.profiles[type][slot] != null) restored[type][slot] = saved.profiles[type][slot];
            }
            profiles = restored;
            // Out-of-range selections are clamped, so 5 becomes 2 and -1 becomes 0.
            for (int type = 0; type < count; type++) selected[type] = Math.max(0, Math.min(2, saved.selected[type]));
        } catch (IOException | RuntimeException error) { Cinematic.LOGGER.warn("[Cinematic] Could not load station layouts; using vanilla", error); }
        // Runs after success and failure alike, so the first frame shows the selected profiles
        // without easing from vanilla.
        for (int type = 0; type < TYPES; type++) current[type] = profiles[type][selected[type]];
    }
    static SpatialAppearance current(StationKind kind) { load(); return current[index(kind)]; }
    static SpatialAppearance[] profiles(StationKind kind) { load(); return profiles[index(kind)].clone(); }
    static int selected(StationKind kind) { load(); return selected[index(kind)]; }
    static void preview(StationKind kind, SpatialAppearance draft) { preview[index(kind)] = draft; }
    static void cancelPreview(StationKind kind) { preview[index(kind)] = null; }
    static void frame(double deltaSeconds) {
        load();
        for (int type = 0; type < current.length; type++) {
            var target = preview[type] == null ? profiles[type][selected[type]] : preview[type];
            if (current[type].equals(target)) continue;
            // Frame-rate independent easing: at 60 frames per second the factor is 1 - exp(-0.3),
            // about 0.26 of the remaining gap.
            current[type] = current[type].blend(target, 1.0 - Math.exp(-18.0 * deltaSeconds));
            boolean close = true;
            // Snaps once all seven fields of regions -1 through 8 are within 1.0e-5, so the equals
            // check above stops further blending.
            for (int part = -1; part < 9; part++) for (int field = 0; field < 7; field++) close &= Math.abs(current[type].region(part).value(field) - target.region(part).value(field)) < 1.0e-5;
            if (close) current[type] = target;
        }
        boolean expanded = !current[index(StationKind.CHISELED_BOOKSHELF)].equals(SpatialAppearance.VANILLA);
        if (customShelf != expanded) { customShelf = expanded; ShelfLayoutBooks.layoutChanged(expanded); }
    }
    static boolean save(StationKind kind, SpatialAppearance[] drafts, int active) {
        load();
        if (drafts.length != 3 || active < 0 || active > 2 || java.util.Arrays.stream(drafts).anyMatch(Objects::isNull)) return false;
        // Shallow copies; only the edited row is replaced, itself copied so later changes to the
        // caller's array cannot reach it.
        var next = profiles.clone(); var nextSelected = selected.clone();
        next[index(kind)] = drafts.clone(); nextSelected[index(kind)] = active;
        // Always written as version 3 with all twelve stations.
        try { LayoutFiles.write(path(), JSON.toJson(new Saved(3, nextSelected, next)) + "\n"); }
        catch (IOException | RuntimeException error) { Cinematic.LOGGER.warn("[Cinematic] Could not save station layouts", error); return false; }
        // Clearing the preview makes frame ease toward the profile just saved.
        profiles = next; selected = nextSelected; cancelPreview(kind);
        return true;
    }
    private record Saved(int version, int[] selected, SpatialAppearance[][] profiles) {}
}

/*
 * Keeps the client's tabletop layout profiles, three per tabletop kind (smithing and cartography),
 * and the smoothly animated appearance currently drawn for each kind. Every public accessor calls
 * load() first, which reads the JSON config file at most once and falls back to vanilla rows on
 * any error. frame() eases each kind's current appearance toward either an editor preview draft or
 * the selected saved profile. save() writes the full document before it swaps the new profiles and
 * selection into memory.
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

/** Client-only tabletop calibration profiles, stored in the config directory. */
final class SurfaceLayouts {
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "selvitec_cinematic-surface-layouts.json";
    /**
     * Indexed [kind index][profile slot]. This array is only replaced as a whole, by load() or a
     * successful save().
     */
    private static SurfaceAppearance[][] profiles = defaults();
    private static int[] selected = new int[2];
    /**
     * These are the appearances actually drawn. They start vanilla and are moved toward their
     * targets by frame().
     */
    private static final SurfaceAppearance[] current = {SurfaceAppearance.VANILLA, SurfaceAppearance.VANILLA};
    /**
     * A null entry means no editor draft is previewed for that kind.
     */
    private static final SurfaceAppearance[] preview = new SurfaceAppearance[2];
    private static boolean loaded;
    private SurfaceLayouts() {}
    /**
     * Row index for the two tabletop kinds. Any other station kind throws, so callers must pass
     * only tabletop kinds.
     */
    static int index(StationKind kind) { return switch (kind) {case SMITHING -> 0; case CARTOGRAPHY -> 1; default -> throw new IllegalArgumentException("Not a tabletop: "+kind);}; }
    private static SurfaceAppearance[][] defaults() {
        SurfaceAppearance[][] values = new SurfaceAppearance[2][3];
        for (SurfaceAppearance[] row : values) Arrays.fill(row, SurfaceAppearance.VANILLA);
        return values;
    }
    static Path path() { return FabricLoader.getInstance().getConfigDir().resolve(FILE); }
    private static void load() {
        // The flag is set before reading, so a missing, bad or oversized file is not retried later
        // and vanilla rows stay in use.
        if (loaded) return; loaded = true;
        if (Files.exists(path())) try {
            // Files larger than 128 KiB are rejected before parsing.
            if (Files.size(path()) > 131072L) throw new IOException("Layout file is too large");
            Saved saved = JSON.fromJson(Files.readString(path()), Saved.class);
            if (saved == null || saved.version != 1 || saved.selected == null || saved.selected.length != 2 || saved.profiles == null || saved.profiles.length != 2)
                throw new IOException("Unsupported layout file");
            SurfaceAppearance[][] restored = defaults();
            for (int s = 0; s < 2; s++) {
                if (saved.profiles[s] == null || saved.profiles[s].length != 3) throw new IOException("Invalid profile count");
                // A null slot keeps its vanilla default, so a partly filled profile row still
                // loads.
                for (int slot = 0; slot < 3; slot++) if (saved.profiles[s][slot] != null) restored[s][slot] = saved.profiles[s][slot];
            }
            // The new profiles are assigned only after both rows pass validation, so a rejected
            // file leaves the defaults in place.
            profiles = restored;
            // Out-of-range selections are clamped rather than rejected: 5 becomes 2 and -1 becomes
            // 0.
            for (int s = 0; s < 2; s++) selected[s] = Math.max(0, Math.min(2, saved.selected[s]));
        } catch (IOException | RuntimeException e) { Cinematic.LOGGER.warn("[Cinematic] Could not load tabletop layouts; using vanilla", e); }
        // This runs even after a failed read, so current always starts at the selected (or
        // vanilla) profile.
        for (int s = 0; s < 2; s++) current[s] = profiles[s][selected[s]];
    }
    static SurfaceAppearance current(StationKind kind) { load(); return current[index(kind)]; }
    /**
     * Returns a copy of the row, so callers can edit their array without touching the stored
     * profiles.
     */
    static SurfaceAppearance[] profiles(StationKind kind) { load(); return profiles[index(kind)].clone(); }
    static int selected(StationKind kind) { load(); return selected[index(kind)]; }
    static void preview(StationKind kind, SurfaceAppearance draft) { preview[index(kind)] = draft; }
    static void cancelPreview(StationKind kind) { preview[index(kind)] = null; }
    static void frame(double dt) {
        load();
        for (int s = 0; s < 2; s++) {
            SurfaceAppearance target = preview[s] == null ? profiles[s][selected[s]] : preview[s];
            if (current[s].equals(target)) continue;
            // The exponential blend makes easing independent of frame rate. At dt = 1/60 the
            // factor is 1 - e^-0.3 ≈ 0.26 of the remaining gap per frame.
            current[s] = current[s].blend(target, 1.0 - Math.exp(-18.0 * dt));
            boolean close = true;
            // The blend never reaches the target exactly, so once all 21 values (3 regions × 7
            // fields) are within 1e-5, the code snaps to the target and later frames skip the
            // work.
            for (int r = 0; r < 3; r++) for (int f = 0; f < 7; f++) close &= Math.abs(current[s].region(r).value(f) - target.region(r).value(f)) < 1e-5;
            if (close) current[s] = target;
        }
    }
    static boolean save(StationKind kind, SurfaceAppearance[] drafts, int active) {
        load();
        // Rejects anything other than exactly three non-null drafts with an active index from 0 to
        // 2.
        if (drafts.length != 3 || active < 0 || active > 2 || Arrays.stream(drafts).anyMatch(Objects::isNull)) return false;
        // The clones are shallow; only the edited kind's row is replaced, and the other kind's row
        // is shared.
        SurfaceAppearance[][] next = profiles.clone(); int[] nextSelected = selected.clone();
        next[index(kind)] = drafts.clone(); nextSelected[index(kind)] = active;
        try {
            LayoutFiles.write(path(), JSON.toJson(new Saved(1, nextSelected, next)) + "\n");
            // Memory state changes only after the write succeeds, so a failed save leaves the
            // previous profiles and the preview in effect.
            profiles = next; selected = nextSelected; cancelPreview(kind); return true;
        } catch (IOException | RuntimeException e) { Cinematic.LOGGER.warn("[Cinematic] Could not save tabletop layouts", e); return false; }
    }
    private record Saved(int version, int[] selected, SurfaceAppearance[][] profiles) {}
}

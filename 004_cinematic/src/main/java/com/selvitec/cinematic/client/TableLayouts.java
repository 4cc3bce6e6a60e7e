/*
 * Keeps three saved layout profiles, the selected index, an optional preview, and the animated
 * current layout in static state. The file is read lazily on first access. frame eases current
 * toward the preview or the selected profile each frame. save writes the file and replaces the
 * profiles only after the write succeeds.
 */
package com.selvitec.cinematic.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvitec.cinematic.Cinematic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

final class TableLayouts {
  private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
  private static final String FILE = "selvitec_cinematic-table-layouts.json";
  private static TableLayout[] profiles = {TableLayout.VANILLA, TableLayout.VANILLA,
      TableLayout.VANILLA};
  private static int selected;
  private static boolean loaded;
  private static TableLayout preview;
  private static TableLayout current = TableLayout.VANILLA;

  private TableLayouts() {}

  static Path path() {
    return FabricLoader.getInstance().getConfigDir().resolve(FILE);
  }

  /**
   * loaded is set before reading, so a failed or missing file is not retried and the vanilla
   * defaults remain.
   */
  private static void load() {
    if (loaded) {
      return;
    }
    loaded = true;
    if (Files.exists(path())) {
      try {
        // Files over 64 KiB are rejected before parsing.
        if (Files.size(path()) > 65_536) {
          throw new IOException("Layout file is too large");
        }
        var saved = JSON.fromJson(Files.readString(path()), Saved.class);
        if (saved == null || saved.version != 1 || saved.profiles == null
            || saved.profiles.length != 3) {
          throw new IOException("Unsupported layout file");
        }
        for (int i = 0; i < 3; i++) {
          profiles[i] = saved.profiles[i] == null ? TableLayout.VANILLA : saved.profiles[i];
        }
        // An out-of-range saved index is clamped to 0–2.
        selected = Math.max(0, Math.min(2, saved.selected));
      } catch (IOException | RuntimeException e) {
        Cinematic.LOGGER.warn("[Cinematic] Could not load crafting-table layouts; using vanilla", e);
      }
    }
    current = profiles[selected];
  }

  static TableLayout current() {
    load();
    return current;
  }

  static int selected() {
    load();
    return selected;
  }

  static TableLayout[] profiles() {
    load();
    // A copy is returned, so callers cannot change the stored profiles.
    return profiles.clone();
  }

  static void preview(TableLayout layout) {
    preview = layout;
  }

  static void cancelPreview() {
    preview = null;
  }

  static void frame(double dt) {
    load();
    var target = preview == null ? profiles[selected] : preview;
    if (current.equals(target)) {
      return;
    }
    // Exponential easing that does not depend on frame rate: at dt = 1/60 the step is 1 - e^-0.3 ≈
    // 26% of the remaining distance.
    current = current.blend(target, 1 - Math.exp(-18 * dt));
    if (close(current, target)) {
      current = target;
    }
  }

  /**
   * This compares through value, so width, depth and scale are checked in percentage units against
   * the same tolerance.
   */
  private static boolean close(TableLayout a, TableLayout b) {
    for (int i = 0; i < 7; i++) {
      if (Math.abs(a.value(i) - b.value(i)) > .00001) {
        return false;
      }
    }
    return true;
  }

  static boolean save(TableLayout[] drafts, int active) {
    if (drafts.length != 3 || active < 0 || active > 2
        || Arrays.stream(drafts).anyMatch(Objects::isNull)) {
      return false;
    }
    try {
      LayoutFiles.write(path(), JSON.toJson(new Saved(1, active, drafts)) + "\n");
      // State changes only after a successful write. current is left as it is, so frame eases it
      // toward the new selection.
      profiles = drafts.clone();
      selected = active;
      preview = null;
      return true;
    } catch (IOException | RuntimeException e) {
      Cinematic.LOGGER.warn("[Cinematic] Could not save crafting-table layouts", e);
      return false;
    }
  }

  private record Saved(int version, int selected, TableLayout[] profiles) {}
}

/*
 * Turns an advancement id into a renderable recipe layout. candidates builds the recipe ids to
 * try, and forAdvancement opens each one through the caller's RecipeSource and hands its JSON to
 * parse; the first parse that yields a View ends the search. parse chooses a Container from the
 * recipe type, fills the per-slot input lists in container order, and reads the result id and
 * count. ingredient flattens every ingredient JSON shape into plain strings, with tags marked by a
 * leading "#".
 */
package com.selvitec.blade.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

/**
 * Recipe view data model: which container an advancement's recipe
 * renders in, the input stacks for each 0-based input slot (an entry per
 * slot, with an empty list for unused slots), and the result.
 * Pure data: no rendering.
 */
public final class RecipeViewData {

    /** Opens a recipe JSON by namespace and path; null when absent. */
    public interface RecipeSource {
        /**
         * forAdvancement treats a null stream as "try the next candidate"; an IOException instead
         * aborts the whole lookup as an IllegalStateException.
         */
        InputStream open(String namespace, String path) throws IOException;
    }

    /** Container = screen texture + the slot positions inside it
     * (result slot first, then the input slots). */
    public enum Container {
        /**
         * The crafting grid is laid out row by row at x 30/48/66 and y 17/35/53, matching parse's
         * row * 3 + col order; grid cell 4 (middle row, middle column) is array index 5, drawn at
         * (48, 35).
         */
        CRAFTING("crafting_table",
                new int[][]{{124, 35}, {30, 17}, {48, 17}, {66, 17}, {30, 35}, {48, 35}, {66, 35}, {30, 53}, {48, 53}, {66, 53}}),
        /**
         * Furnace-style layouts have one result position and two input positions, which matches
         * the two entries addSingle produces.
         */
        SMELTING("furnace",
                new int[][]{{116, 35}, {56, 17}, {56, 53}}),
        BLASTING("blast_furnace",
                new int[][]{{116, 35}, {56, 17}, {56, 53}}),
        SMOKING("smoker",
                new int[][]{{116, 35}, {56, 17}, {56, 53}}),
        SMITHING("smithing",
                new int[][]{{134, 47}, {27, 47}, {76, 47}});

        private final String texture;
        private final int[][] slots;

        Container(String texture, int[][] slots) {
            this.texture = texture;
            this.slots = slots;
        }

        public String texture() {
            return texture;
        }

        /**
         * The index counts the result position as 0; an index at or past slotCount() throws
         * ArrayIndexOutOfBoundsException.
         */
        public int x(int index) {
            return slots[index][0];
        }

        public int y(int index) {
            return slots[index][1];
        }

        public int slotCount() {
            return slots.length;
        }
    }

    /** Candidate recipe ids for an advancement, in lookup order: first
     * the exact path, then the path without its first directory, then
     * that remainder under creative_tab/. */
    public static List<String> candidates(String advancementId) {
        // An id without a colon is read as being in the minecraft namespace. For example,
        // "foo:recipes/tools/axe" yields "foo:recipes/tools/axe", "foo:tools/axe" and
        // "foo:creative_tab/tools/axe".
        int colon = advancementId.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : advancementId.substring(0, colon);
        String path = colon < 0 ? advancementId : advancementId.substring(colon + 1);
        // The set keeps insertion order and drops repeats: for "foo:creative_tab/x", the third
        // candidate equals the first, so only two ids come back.
        LinkedHashSet<String> out = new LinkedHashSet<>();
        out.add(namespace + ":" + path);
        int slash = path.indexOf('/');
        if (slash >= 0) {
            String rest = path.substring(slash + 1);
            out.add(namespace + ":" + rest);
            out.add(namespace + ":creative_tab/" + rest);
        }
        return List.copyOf(out);
    }

    /** The first candidate that resolves to a parsable recipe. */
    public static Optional<View> forAdvancement(String advancementId, RecipeSource source) {
        for (String candidate : candidates(advancementId)) {
            // Every candidate contains a colon because candidates builds each one as namespace +
            // ":" + path; splitting at the first colon recovers the parts.
            int colon = candidate.indexOf(':');
            String namespace = candidate.substring(0, colon);
            String path = candidate.substring(colon + 1);
            JsonObject json;
            try (InputStream in = source.open(namespace, path)) {
                if (in == null) continue;
                // The try-with-resources closes the stream after parsing. Malformed JSON, or a top
                // level that is not an object, is not caught here and propagates out of
                // forAdvancement.
                json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read recipe " + candidate, e);
            }
            // A recipe with an unmapped type or no result does not end the search; the loop moves
            // on to the next candidate.
            Optional<View> view = parse(candidate, json);
            if (view.isPresent()) return view;
        }
        return Optional.empty();
    }

    public record View(String recipeId, Container container,
                       List<List<String>> inputs, String result, int resultCount) {
    }

    /** Parse one recipe JSON; empty when the type has no view mapping. */
    public static Optional<View> parse(String recipeId, JsonObject json) {
        // A missing type becomes "minecraft:", which falls to the default branch and returns
        // empty. An unprefixed "smelting" is matched as "minecraft:smelting".
        String type = json.has("type") ? json.get("type").getAsString() : "";
        if (!type.contains(":")) type = "minecraft:" + type;

        Container container;
        List<List<String>> inputs = new ArrayList<>();
        switch (type) {
            case "minecraft:crafting_shaped" -> {
                container = Container.CRAFTING;
                // The nine empty slots are pre-filled so that set() can place each symbol by grid
                // position. Spaces, symbols absent from key, and rows or columns past the third
                // stay empty. For example, pattern ["AB", " A"] puts A at 0 and 4 and B at 1.
                for (int i = 0; i < 9; i++) inputs.add(List.of());
                JsonObject key = json.getAsJsonObject("key");
                JsonArray pattern = json.getAsJsonArray("pattern");
                for (int row = 0; row < pattern.size() && row < 3; row++) {
                    String line = pattern.get(row).getAsString();
                    for (int col = 0; col < line.length() && col < 3; col++) {
                        char c = line.charAt(col);
                        if (c == ' ' || !key.has(String.valueOf(c))) continue;
                        inputs.set(row * 3 + col, ingredient(key.get(String.valueOf(c))));
                    }
                }
            }
            case "minecraft:crafting_shapeless" -> {
                container = Container.CRAFTING;
                // Shapeless ingredients fill slots in their listed order, and the remaining slots
                // are then padded with empty lists up to nine.
                for (JsonElement e : json.getAsJsonArray("ingredients")) inputs.add(ingredient(e));
                while (inputs.size() < 9) inputs.add(List.of());
            }
            case "minecraft:smelting" -> {
                container = Container.SMELTING;
                addSingle(inputs, json);
            }
            case "minecraft:blasting" -> {
                container = Container.BLASTING;
                addSingle(inputs, json);
            }
            case "minecraft:smoking" -> {
                container = Container.SMOKING;
                addSingle(inputs, json);
            }
            case "minecraft:smithing_transform" -> {
                container = Container.SMITHING;
                // Smithing reads the three fields in this fixed order, and any absent field
                // becomes an empty slot.
                for (String field : new String[]{"template", "base", "addition"}) {
                    inputs.add(json.has(field) ? ingredient(json.get(field)) : List.of());
                }
            }
            default -> {
                return Optional.empty();
            }
        }

        // A recipe whose type maps to a container but has no result still yields empty.
        JsonElement r = json.get("result");
        if (r == null) return Optional.empty();
        String result;
        int count;
        // A bare string result counts as 1. An object result prefers "id" over "item", and its
        // count defaults to 1.
        if (r.isJsonPrimitive()) {
            result = r.getAsString();
            count = 1;
        } else {
            JsonObject ro = r.getAsJsonObject();
            result = ro.has("id") ? ro.get("id").getAsString() : ro.get("item").getAsString();
            count = ro.has("count") ? ro.get("count").getAsInt() : 1;
        }
        // List.copyOf makes the outer list unmodifiable; the inner lists are kept as they were
        // built.
        return Optional.of(new View(recipeId, container, List.copyOf(inputs), result, count));
    }

    /**
     * Adds the single ingredient followed by an empty second slot, filling both input positions of
     * the three-position furnace layouts.
     */
    private static void addSingle(List<List<String>> inputs, JsonObject json) {
        inputs.add(ingredient(json.get("ingredient")));
        inputs.add(List.of());
    }

    /** One ingredient slot: a plain string as is; { item } → [item];
     * { tag } → ["#tag"]; an array value → every alternative that parses. */
    static List<String> ingredient(JsonElement e) {
        // Null, JSON null, and an object with neither item nor tag all give an empty list. Arrays
        // recurse, so [{"item":"a"},{"tag":"b"}] gives ["a", "#b"], and nested arrays are
        // flattened the same way.
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonPrimitive()) {
            out.add(e.getAsString());
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("item")) out.add(o.get("item").getAsString());
            else if (o.has("tag")) out.add("#" + o.get("tag").getAsString());
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) out.addAll(ingredient(child));
        }
        return out;
    }

    /**
     * Private constructor: the class only offers static helpers and nested types.
     */
    private RecipeViewData() {
    }
}

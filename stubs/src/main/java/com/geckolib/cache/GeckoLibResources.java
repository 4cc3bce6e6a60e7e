// Stand-in for GeckoLib's GeckoLibResources: baked models by id, read on first use from assets/<ns>/geckolib/models/<path>.geo.json on the classpath.
package com.geckolib.cache;

import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.resources.Identifier;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GeckoLibResources {
    private static final BakedModels MODELS = new BakedModels();

    private GeckoLibResources() {
    }

    public static BakedModels getBakedModels() {
        return MODELS;
    }

    /** The model cache; a model that cannot be found or read is the empty missingno model. */
    public static final class BakedModels {
        private final Map<Identifier, BakedGeoModel> cache = new ConcurrentHashMap<>();

        public BakedGeoModel getModel(Identifier id) {
            return cache.computeIfAbsent(id, BakedModels::load);
        }

        private static BakedGeoModel load(Identifier id) {
            String path = "/assets/" + id.getNamespace() + "/geckolib/models/" + id.getPath()
                    + (id.getPath().endsWith(".geo.json") ? "" : ".geo.json");
            try (InputStream in = GeckoLibResources.class.getResourceAsStream(path)) {
                if (in == null) return BakedGeoModel.MISSINGNO;
                JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonArray geometry = root.getAsJsonArray("minecraft:geometry");
                if (geometry == null || geometry.isEmpty()) return BakedGeoModel.MISSINGNO;
                JsonArray bones = geometry.get(0).getAsJsonObject().getAsJsonArray("bones");
                if (bones == null) return new BakedGeoModel(List.of());
                Map<String, GeoBone> byName = new HashMap<>();
                List<GeoBone> top = new ArrayList<>();
                List<JsonObject> pending = new ArrayList<>();
                for (JsonElement e : bones) pending.add(e.getAsJsonObject());
                // Parents are declared before children in the files; a few passes settle any other order.
                for (int pass = 0; pass < 8 && !pending.isEmpty(); pass++) {
                    List<JsonObject> later = new ArrayList<>();
                    for (JsonObject b : pending) {
                        String parentName = b.has("parent") ? b.get("parent").getAsString() : null;
                        GeoBone parent = parentName == null ? null : byName.get(parentName);
                        if (parentName != null && parent == null) {
                            later.add(b);
                            continue;
                        }
                        float[] pivot = vec(b, "pivot");
                        float[] rot = vec(b, "rotation");
                        List<GeoCube> cubes = new ArrayList<>();
                        // Each cube is read only for its origin, size, pivot, rotation and inflate
                        // keys. Its uv and mirror keys, which GeckoLib uses to bake the cube's
                        // textured faces, are ignored in this stub.
                        if (b.has("cubes")) {
                            for (JsonElement ce : b.getAsJsonArray("cubes")) {
                                JsonObject c = ce.getAsJsonObject();
                                float[] o = vec(c, "origin"), s = vec(c, "size"), p = vec(c, "pivot"), r = vec(c, "rotation");
                                float inflate = c.has("inflate") ? c.get("inflate").getAsFloat() : 0;
                                cubes.add(new GeoCube(-(o[0] + s[0]), o[1], o[2], s[0], s[1], s[2], -p[0], p[1], p[2],
                                        (float) Math.toRadians(-r[0]), (float) Math.toRadians(-r[1]), (float) Math.toRadians(r[2]), inflate));
                            }
                        }
                        GeoBone bone = new CuboidGeoBone(parent, b.get("name").getAsString(), -pivot[0], pivot[1], pivot[2],
                                (float) Math.toRadians(-rot[0]), (float) Math.toRadians(-rot[1]), (float) Math.toRadians(rot[2]),
                                cubes.toArray(GeoCube[]::new));
                        byName.put(bone.name(), bone);
                        if (parent == null) top.add(bone);
                    }
                    pending = later;
                }
                return new BakedGeoModel(top);
            } catch (Exception e) {
                return BakedGeoModel.MISSINGNO;
            }
        }

        private static float[] vec(JsonObject o, String key) {
            float[] v = new float[3];
            if (o.has(key) && o.get(key).isJsonArray()) {
                JsonArray a = o.getAsJsonArray(key);
                for (int i = 0; i < 3 && i < a.size(); i++) v[i] = a.get(i).getAsFloat();
            }
            return v;
        }
    }
}

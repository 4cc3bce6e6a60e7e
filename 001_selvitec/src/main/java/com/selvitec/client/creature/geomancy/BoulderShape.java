/*
 * Builds, for each boulder tier, a flat list of cell centres in blocks and caches it. Each list is
 * either a fixed single cell or is read from a bundled geometry JSON file. cells picks the tier by
 * its ordinal and loads each tier at most once while holding the class lock. load parses the file
 * and applies each bone's rotation to its cube centres. The returned arrays are shared cache
 * entries, so callers must not write to them.
 */
package com.selvitec.client.creature.geomancy;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.creature.effect.EarthEffectEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The boulder's cell shape per tier, read from GeckoLib geometry files: each
 * cube of a bone becomes one cell centre. The first two tiers use a single cell.
 */
final class BoulderShape {

    /**
     * Indexed by tier ordinal; the first two entries are null because those tiers never load a
     * file.
     */
    private static final String[] RESOURCES = {
            null,
            null,
            "boulder_medium",
            "boulder_large",
            "boulder_huge"
    };

    /**
     * A lazy cache, also indexed by ordinal; an ordinal of 5 or more would fall outside both
     * arrays.
     */
    private static final float[][] CELLS = new float[5][];

    private BoulderShape() {
    }

    /** Cell centres as flat (x, y, z) Minecraft-unit offsets from the entity. */
    static synchronized float[] cells(EarthEffectEntity.Tier tier) {
        int index = tier.ordinal();
        // Because the method is synchronized on the class, two threads cannot load the same tier
        // at once.
        if (CELLS[index] == null) {
            // Ordinals 0 and 1 get one cell half a block up, which is the centre of a block
            // standing on the entity's position.
            CELLS[index] = index <= 1 ? new float[]{0.0F, 0.5F, 0.0F} : load(RESOURCES[index]);
        }
        return CELLS[index];
    }

    private static float[] load(String name) {
        String path = "/assets/selvitec/geckolib/models/entity/" + name + ".geo.json";
        try (InputStream stream = BoulderShape.class.getResourceAsStream(path)) {
            // A missing resource, or an IOException while reading, becomes an
            // IllegalStateException, so the caller fails instead of getting an empty shape.
            if (stream == null) {
                throw new IllegalStateException("missing boulder geometry " + path);
            }
            JsonObject root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // Only the first geometry entry in the file is used.
            JsonObject geometry = root.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            JsonArray bones = geometry.getAsJsonArray("bones");
            // The array grows by three floats per cube through copyOf, so the result is always
            // exactly sized.
            float[] out = new float[0];
            for (JsonElement element : bones) {
                JsonObject bone = element.getAsJsonObject();
                // Bones without cubes add no cells.
                if (!bone.has("cubes")) {
                    continue;
                }
                // The bone's baked rotation applies to its cubes.
                Vector3f pivot = vector(bone.getAsJsonArray("pivot"));
                Matrix4f turn = null;
                if (bone.has("rotation")) {
                    Vector3f r = vector(bone.getAsJsonArray("rotation"));
                    // Bone rotation is given in degrees, converted to radians and applied in X, Y,
                    // Z order.
                    turn = new Matrix4f()
                            .rotationXYZ((float) Math.toRadians(r.x), (float) Math.toRadians(r.y),
                                    (float) Math.toRadians(r.z));
                }
                for (JsonElement cubeElement : bone.getAsJsonArray("cubes")) {
                    JsonObject cube = cubeElement.getAsJsonObject();
                    Vector3f origin = vector(cube.getAsJsonArray("origin"));
                    Vector3f size = vector(cube.getAsJsonArray("size"));
                    // A cube at origin (-8, 0, -8) with size (16, 16, 16) has its centre at (0, 8,
                    // 0) pixels, which is stored as (0, 0.5, 0) blocks.
                    Vector3f centre = new Vector3f(
                            origin.x + size.x / 2.0F, origin.y + size.y / 2.0F, origin.z + size.z / 2.0F);
                    if (turn != null) {
                        // The centre is rotated about the bone's pivot: shift to the pivot, turn,
                        // then shift back.
                        centre.sub(pivot).mulPosition(turn).add(pivot);
                    }
                    int at = out.length;
                    out = Arrays.copyOf(out, at + 3);
                    // Dividing by 16 turns model pixels into blocks.
                    out[at] = centre.x / 16.0F;
                    out[at + 1] = centre.y / 16.0F;
                    out[at + 2] = centre.z / 16.0F;
                }
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read boulder geometry " + path, e);
        }
    }

    private static Vector3f vector(JsonArray array) {
        return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
    }
}

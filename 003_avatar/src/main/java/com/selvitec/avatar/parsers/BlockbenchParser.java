package com.selvitec.avatar.parsers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.avatar.client.AvatarRig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Reads a Blockbench {@code .bbmodel} file into NBT: its bones, its cube faces already turned into
 * their rest pose, and its animations.
 *
 * <p>The model NBT holds {@code bones} (name, parent index or -1, pivot), {@code faces} (bone index
 * or -1, texture name, and four corners of x, y, z in Blockbench pixels with u, v from 0 to 1) and
 * {@code textures} (the texture names in file order). Each animation holds its name, {@code loop}
 * (an {@link AvatarRig} mode), {@code length} in seconds and {@code tracks}, each a bone index, an
 * {@link AvatarRig} channel and its keys: time, interpolation, and x, y, z as written, a number or
 * a MoLang expression.
 */
public class BlockbenchParser {
    /** Corners of each face, seen from outside: top left, bottom left, bottom right, top right. */
    private static final Map<String, int[][]> CORNERS = Map.of(
            // Each corner picks from (from, to) per axis: 0 takes from, 1 takes to.
            "north", new int[][] {{1, 1, 0}, {1, 0, 0}, {0, 0, 0}, {0, 1, 0}},
            "south", new int[][] {{0, 1, 1}, {0, 0, 1}, {1, 0, 1}, {1, 1, 1}},
            "east", new int[][] {{1, 1, 1}, {1, 0, 1}, {1, 0, 0}, {1, 1, 0}},
            "west", new int[][] {{0, 1, 0}, {0, 0, 0}, {0, 0, 1}, {0, 1, 1}},
            "up", new int[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}},
            "down", new int[][] {{0, 0, 1}, {0, 0, 0}, {1, 0, 0}, {1, 0, 1}});

    /**
     * @param prefix put before every texture name, to keep the textures of several models apart
     * @param loadOptions the avatar's load options; none of them changes how a model is read
     * @throws IllegalArgumentException when the JSON is not a model
     */
    public ModelParseResult parseModel(Path folder, Path file, String json, String key, String prefix, JsonObject loadOptions) {
        JsonObject model = JsonParser.parseString(json).getAsJsonObject();
        JsonObject resolution = model.has("resolution") ? model.getAsJsonObject("resolution") : new JsonObject();
        float uvWidth = number(resolution, "width", 16);
        float uvHeight = number(resolution, "height", 16);

        // Textures: their names, and the UV size their faces are measured in.
        List<String> textureNames = new ArrayList<>();
        List<float[]> uvSizes = new ArrayList<>();
        CompoundTag textures = new CompoundTag();
        ListTag textureList = new ListTag();
        for (JsonElement element : array(model, "textures")) {
            JsonObject texture = element.getAsJsonObject();
            String name = texture.has("name") ? texture.get("name").getAsString() : "texture" + textureNames.size();
            if (name.toLowerCase(Locale.US).endsWith(".png")) {
                name = name.substring(0, name.length() - 4);
            }
            name = prefix + name;
            textureNames.add(name);
            uvSizes.add(new float[] {number(texture, "uv_width", uvWidth), number(texture, "uv_height", uvHeight)});
            textureList.add(StringTag.valueOf(name));
            textures.putString(name, "textures/" + name.substring(prefix.length()) + ".png");
        }

        Map<String, JsonObject> elements = new HashMap<>();
        for (JsonElement element : array(model, "elements")) {
            JsonObject cube = element.getAsJsonObject();
            elements.put(cube.get("uuid").getAsString(), cube);
        }

        CompoundTag nbt = new CompoundTag();
        ListTag bones = new ListTag();
        ListTag faces = new ListTag();
        Map<String, Integer> boneByUuid = new HashMap<>();
        for (JsonElement child : array(model, "outliner")) {
            walk(child, -1, new Matrix4f(), elements, textureNames, uvSizes, bones, faces, boneByUuid);
        }
        nbt.put("bones", bones);
        nbt.put("faces", faces);
        nbt.put("textures", textureList);

        List<CompoundTag> animations = new ArrayList<>();
        for (JsonElement element : array(model, "animations")) {
            animations.add(animation(element.getAsJsonObject(), boneByUuid, bones));
        }
        return new ModelParseResult(textures, animations, nbt);
    }

    /**
     * One outliner entry: a group becomes a bone, and its rest rotation is folded into {@code rest},
     * the transform every cube below it is turned by; an element id is a cube of the bone above.
     */
    private static void walk(JsonElement entry, int bone, Matrix4f rest, Map<String, JsonObject> elements,
                             List<String> textureNames, List<float[]> uvSizes, ListTag bones, ListTag faces,
                             Map<String, Integer> boneByUuid) {
        if (entry.isJsonPrimitive()) {
            JsonObject cube = elements.get(entry.getAsString());
            if (cube != null && "cube".equals(cube.has("type") ? cube.get("type").getAsString() : "cube")) {
                cube(cube, bone, rest, textureNames, uvSizes, faces);
            }
            return;
        }
        JsonObject group = entry.getAsJsonObject();
        float[] origin = vector(group, "origin", 0);
        CompoundTag tag = new CompoundTag();
        tag.putString("name", group.has("name") ? group.get("name").getAsString() : "bone" + bones.size());
        tag.putInt("parent", bone);
        tag.put("pivot", floats(origin));
        int index = bones.size();
        bones.add(tag);
        if (group.has("uuid")) {
            boneByUuid.put(group.get("uuid").getAsString(), index);
        }
        Matrix4f inner = new Matrix4f(rest).mul(rotation(vector(group, "rotation", 0), origin));
        for (JsonElement child : array(group, "children")) {
            walk(child, index, inner, elements, textureNames, uvSizes, bones, faces, boneByUuid);
        }
    }

    /** The textured faces of one cube, turned by its own rotation and then by its groups'. */
    private static void cube(JsonObject cube, int bone, Matrix4f rest, List<String> textureNames,
                             List<float[]> uvSizes, ListTag faces) {
        float inflate = number(cube, "inflate", 0);
        float[] from = vector(cube, "from", 0);
        float[] to = vector(cube, "to", 0);
        float[][] bounds = new float[2][3];
        for (int axis = 0; axis < 3; axis++) {
            bounds[0][axis] = Math.min(from[axis], to[axis]) - inflate;
            bounds[1][axis] = Math.max(from[axis], to[axis]) + inflate;
        }
        Matrix4f transform = new Matrix4f(rest).mul(rotation(vector(cube, "rotation", 0), vector(cube, "origin", 0)));
        JsonObject cubeFaces = cube.has("faces") ? cube.getAsJsonObject("faces") : new JsonObject();
        // A fixed side order, so the same file always gives its faces in the same order.
        for (String side : new String[] {"north", "east", "south", "west", "up", "down"}) {
            JsonObject face = cubeFaces.has(side) ? cubeFaces.getAsJsonObject(side) : null;
            // A face without a texture is not shown in Blockbench either.
            if (face == null || !face.has("texture") || face.get("texture").isJsonNull()) {
                continue;
            }
            int texture = face.get("texture").getAsInt();
            if (texture < 0 || texture >= textureNames.size()) {
                continue;
            }
            float[] uv = vector(face, "uv", 0, 4);
            float[] size = uvSizes.get(texture);
            float[][] corners = {{uv[0], uv[1]}, {uv[0], uv[3]}, {uv[2], uv[3]}, {uv[2], uv[1]}};
            // A face rotation turns its texture in steps of 90 degrees.
            int turns = Math.floorMod(Math.round(number(face, "rotation", 0) / 90F), 4);
            ListTag corner = new ListTag();
            for (int c = 0; c < 4; c++) {
                int[] pick = CORNERS.get(side)[c];
                Vector3f at = transform.transformPosition(new Vector3f(bounds[pick[0]][0], bounds[pick[1]][1], bounds[pick[2]][2]));
                float[] texel = corners[(c + turns) % 4];
                corner.add(FloatTag.valueOf(at.x));
                corner.add(FloatTag.valueOf(at.y));
                corner.add(FloatTag.valueOf(at.z));
                corner.add(FloatTag.valueOf(texel[0] / size[0]));
                corner.add(FloatTag.valueOf(texel[1] / size[1]));
            }
            CompoundTag tag = new CompoundTag();
            tag.putInt("bone", bone);
            tag.putString("texture", textureNames.get(texture));
            tag.put("v", corner);
            faces.add(tag);
        }
    }

    /** A rotation in degrees about a pivot, X first, then Y, then Z, the order animations use too. */
    private static Matrix4f rotation(float[] degrees, float[] pivot) {
        return new Matrix4f().translate(pivot[0], pivot[1], pivot[2])
                .rotateZ((float) Math.toRadians(degrees[2]))
                .rotateY((float) Math.toRadians(degrees[1]))
                .rotateX((float) Math.toRadians(degrees[0]))
                .translate(-pivot[0], -pivot[1], -pivot[2]);
    }

    private static CompoundTag animation(JsonObject json, Map<String, Integer> boneByUuid, ListTag bones) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", json.has("name") ? json.get("name").getAsString() : "animation");
        String loop = json.has("loop") ? json.get("loop").getAsString() : "once";
        tag.putInt("loop", switch (loop) {
            case "loop" -> AvatarRig.LOOP;
            case "hold" -> AvatarRig.HOLD;
            default -> AvatarRig.ONCE;
        });
        tag.putFloat("length", number(json, "length", 0));
        ListTag tracks = new ListTag();
        JsonObject animators = json.has("animators") ? json.getAsJsonObject("animators") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : animators.entrySet()) {
            JsonObject animator = entry.getValue().getAsJsonObject();
            int bone = boneByUuid.getOrDefault(entry.getKey(), boneNamed(bones, animator));
            if (bone < 0) {
                continue;
            }
            for (String channel : new String[] {"position", "rotation", "scale"}) {
                List<JsonObject> keys = new ArrayList<>();
                for (JsonElement key : array(animator, "keyframes")) {
                    if (channel.equals(key.getAsJsonObject().get("channel").getAsString())) {
                        keys.add(key.getAsJsonObject());
                    }
                }
                if (keys.isEmpty()) {
                    continue;
                }
                keys.sort((a, b) -> Float.compare(number(a, "time", 0), number(b, "time", 0)));
                tracks.add(track(bone, channel, keys));
            }
        }
        tag.put("tracks", tracks);
        return tag;
    }

    private static CompoundTag track(int bone, String channel, List<JsonObject> keys) {
        CompoundTag track = new CompoundTag();
        track.putInt("bone", bone);
        track.putInt("channel", switch (channel) {
            case "position" -> AvatarRig.CH_POSITION;
            case "rotation" -> AvatarRig.CH_ROTATION;
            default -> AvatarRig.CH_SCALE;
        });
        // An empty value stands for the channel's rest: nothing moved, or a scale of one.
        String rest = channel.equals("scale") ? "1" : "0";
        ListTag list = new ListTag();
        for (JsonObject key : keys) {
            CompoundTag out = new CompoundTag();
            out.putFloat("time", number(key, "time", 0));
            String interpolation = key.has("interpolation") ? key.get("interpolation").getAsString() : "linear";
            out.putInt("interpolation", switch (interpolation) {
                case "step" -> AvatarRig.Interpolation.STEP;
                case "catmullrom" -> AvatarRig.Interpolation.CATMULL_ROM;
                // Bezier handles are not kept, so those keys move in straight lines.
                default -> AvatarRig.Interpolation.LINEAR;
            });
            JsonArray points = array(key, "data_points");
            JsonObject point = points.isEmpty() ? new JsonObject() : points.get(0).getAsJsonObject();
            for (String axis : new String[] {"x", "y", "z"}) {
                String value = point.has(axis) ? point.get(axis).getAsString().trim() : "";
                out.putString(axis, value.isEmpty() ? rest : value);
            }
            list.add(out);
        }
        track.put("keys", list);
        return track;
    }

    /** An animator that names no known group is matched by bone name. */
    private static int boneNamed(ListTag bones, JsonObject animator) {
        String name = animator.has("name") ? animator.get("name").getAsString() : "";
        for (int i = 0; i < bones.size(); i++) {
            if (bones.get(i) instanceof CompoundTag bone && name.equals(bone.getStringOr("name", ""))) {
                return i;
            }
        }
        return -1;
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonArray() ? json.getAsJsonArray(key) : new JsonArray();
    }

    private static float number(JsonObject json, String key, float fallback) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsFloat() : fallback;
    }

    private static float[] vector(JsonObject json, String key, float fallback) {
        return vector(json, key, fallback, 3);
    }

    private static float[] vector(JsonObject json, String key, float fallback, int size) {
        float[] out = new float[size];
        JsonArray values = array(json, key);
        for (int i = 0; i < size; i++) {
            out[i] = i < values.size() ? values.get(i).getAsFloat() : fallback;
        }
        return out;
    }

    private static ListTag floats(float[] values) {
        ListTag list = new ListTag();
        for (float value : values) {
            list.add(FloatTag.valueOf(value));
        }
        return list;
    }
}

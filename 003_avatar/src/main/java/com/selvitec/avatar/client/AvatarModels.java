package com.selvitec.avatar.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.selvitec.avatar.parsers.BlockbenchParser;
import com.selvitec.avatar.parsers.ModelParseResult;
import com.selvitec.avatar.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Turns an avatar's {@code .bbmodel} files and {@code textures/*.png} into what the layer draws: one
 * group of faces per texture, and the rig whose bones and animations move them.
 */
public final class AvatarModels {
    /** Width and height of each texture of the local avatar, by texture name. */
    private static final Map<String, int[]> LOCAL_SIZES = new ConcurrentHashMap<>();

    /**
     * Blockbench draws y up with the feet at 0, in pixels; the entity renderer turns model space
     * half round the z axis and puts the feet 24 pixels down. This undoes both, in blocks.
     */
    private static final Matrix4f TO_MODEL = new Matrix4f().translate(0, 1.5F, 0).scale(-1 / 16F, -1 / 16F, 1 / 16F);

    private AvatarModels() {
    }

    /** What one avatar's models became. The rig is null when the models have no bones. */
    public record Built(List<Group> groups, AvatarRig rig) {
    }

    /** Every model of a local avatar folder, the same files the loader reads, and its textures. */
    public static Built build(Path folder) throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        for (Path model : IOUtils.getFilesByExtension(folder, ".bbmodel")) {
            files.put(folder.relativize(model).toString().replace('\\', '/'), Files.readAllBytes(model));
        }
        Path textures = folder.resolve("textures");
        if (Files.isDirectory(textures)) {
            for (Path png : IOUtils.getFilesByExtension(textures, ".png")) {
                files.put("textures/" + textures.relativize(png).toString().replace('\\', '/'), Files.readAllBytes(png));
            }
        }
        Built built = buildFrom(files, "local");
        LOCAL_SIZES.clear();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            int[] size = pngSize(file.getValue());
            if (file.getKey().startsWith("textures/") && size != null) {
                LOCAL_SIZES.put(textureName(file.getKey()), size);
            }
        }
        return built;
    }

    /**
     * Builds from files by name, as a bundle carries them. {@code texturePrefix} keeps the texture ids
     * of different avatars apart.
     */
    public static Built buildFrom(Map<String, byte[]> files, String texturePrefix) throws IOException {
        BlockbenchParser parser = new BlockbenchParser();
        List<String> boneNames = new ArrayList<>();
        List<Float> pivots = new ArrayList<>();
        List<Integer> parents = new ArrayList<>();
        Map<String, GroupBuilder> groups = new LinkedHashMap<>();
        List<AvatarRig.Animation> animations = new ArrayList<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            if (!file.getKey().toLowerCase(Locale.US).endsWith(".bbmodel")) {
                continue;
            }
            // Bones of each model follow those of the models before it.
            int offset = boneNames.size();
            try {
                ModelParseResult parsed = parser.parseModel(Path.of(""), Path.of(file.getKey()),
                        new String(file.getValue(), StandardCharsets.UTF_8), file.getKey(), "", new JsonObject());
                for (Tag tag : parsed.modelNbt().getListOrEmpty("bones")) {
                    CompoundTag bone = (CompoundTag) tag;
                    boneNames.add(bone.getStringOr("name", ""));
                    int parent = bone.getIntOr("parent", -1);
                    parents.add(parent < 0 ? -1 : parent + offset);
                    for (Tag value : bone.getListOrEmpty("pivot")) {
                        pivots.add(value.asFloat().orElse(0F));
                    }
                }
                for (Tag tag : parsed.modelNbt().getListOrEmpty("faces")) {
                    CompoundTag face = (CompoundTag) tag;
                    String texture = face.getStringOr("texture", "");
                    int bone = face.getIntOr("bone", -1);
                    groups.computeIfAbsent(texture, name -> new GroupBuilder(name, files.get("textures/" + name + ".png"), texturePrefix))
                            .add(bone < 0 ? -1 : bone + offset, face.getListOrEmpty("v"));
                }
                for (CompoundTag animation : parsed.animationList()) {
                    animations.add(animation(animation, offset));
                }
            } catch (RuntimeException e) {
                throw new IOException("The model " + file.getKey() + " could not be built: " + e.getMessage(), e);
            }
        }
        int[] parentArray = parents.stream().mapToInt(Integer::intValue).toArray();
        List<Group> built = new ArrayList<>();
        for (GroupBuilder group : groups.values()) {
            built.add(group.build(parentArray));
        }
        if (boneNames.isEmpty()) {
            return new Built(built, null);
        }
        float[] pivotArray = new float[pivots.size()];
        for (int i = 0; i < pivotArray.length; i++) {
            pivotArray[i] = pivots.get(i);
        }
        AvatarRig rig = new AvatarRig(boneNames.toArray(new String[0]), pivotArray);
        animations.forEach(rig::add);
        return new Built(built, rig);
    }

    /** The width and height of a texture of the local avatar, or null when it has none of that name. */
    public static int[] localSize(String textureName) {
        return LOCAL_SIZES.get(textureName);
    }

    private static AvatarRig.Animation animation(CompoundTag tag, int offset) {
        List<AvatarRig.Track> tracks = new ArrayList<>();
        for (Tag trackTag : tag.getListOrEmpty("tracks")) {
            CompoundTag track = (CompoundTag) trackTag;
            ListTag keys = track.getListOrEmpty("keys");
            float[] times = new float[keys.size()];
            float[] values = new float[keys.size() * 3];
            int[] interpolation = new int[keys.size()];
            AvatarMolang.Node[] nodes = new AvatarMolang.Node[keys.size() * 3];
            for (int k = 0; k < keys.size(); k++) {
                CompoundTag key = (CompoundTag) keys.get(k);
                times[k] = key.getFloatOr("time", 0);
                interpolation[k] = key.getIntOr("interpolation", AvatarRig.Interpolation.LINEAR);
                String[] axes = {key.getStringOr("x", "0"), key.getStringOr("y", "0"), key.getStringOr("z", "0")};
                for (int axis = 0; axis < 3; axis++) {
                    // A plain number is kept as a constant; anything else is a MoLang expression.
                    try {
                        values[k * 3 + axis] = Float.parseFloat(axes[axis]);
                    } catch (NumberFormatException e) {
                        nodes[k * 3 + axis] = AvatarMolang.compile(axes[axis]);
                    }
                }
            }
            tracks.add(new AvatarRig.Track(track.getIntOr("bone", 0) + offset, track.getIntOr("channel", 0),
                    times, values, interpolation, nodes));
        }
        return new AvatarRig.Animation(tag.getStringOr("name", ""), tag.getFloatOr("length", 0),
                tag.getIntOr("loop", AvatarRig.ONCE), tracks.toArray(new AvatarRig.Track[0]));
    }

    /** "textures/skin.png" gives "skin". */
    private static String textureName(String file) {
        return file.substring("textures/".length(), file.length() - ".png".length());
    }

    /** Width and height from a PNG's header, or null when the bytes are no PNG. */
    private static int[] pngSize(byte[] png) {
        if (png == null || png.length < 24 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
            return null;
        }
        // The IHDR chunk comes first: after the 8-byte signature, its length and its name.
        return new int[] {readInt(png, 16), readInt(png, 20)};
    }

    private static int readInt(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) << 24 | (bytes[at + 1] & 0xFF) << 16 | (bytes[at + 2] & 0xFF) << 8 | bytes[at + 3] & 0xFF;
    }

    /** Faces of one texture while they are collected. */
    private static final class GroupBuilder {
        private final String name;
        private final Identifier texture;
        private final List<Integer> bones = new ArrayList<>();
        private final List<Float> corners = new ArrayList<>();

        GroupBuilder(String name, byte[] png, String prefix) {
            this.name = name;
            this.texture = Identifier.fromNamespaceAndPath("selvitec",
                    "avatar/" + prefix + "/" + name.toLowerCase(Locale.US).replaceAll("[^a-z0-9_.-]", "_"));
            // Registered under its id so the render type finds it; a texture without its image
            // draws as the game's missing texture.
            if (png != null) {
                try {
                    DynamicTexture dynamic = new DynamicTexture(texture::toString, NativeImage.read(new ByteArrayInputStream(png)));
                    Minecraft.getInstance().getTextureManager().register(texture, dynamic);
                } catch (IOException e) {
                    throw new IllegalArgumentException("the texture " + name + " is not a readable PNG", e);
                }
            }
        }

        void add(int bone, ListTag values) {
            bones.add(bone);
            for (Tag value : values) {
                corners.add(value.asFloat().orElse(0F));
            }
        }

        Group build(int[] parents) {
            float[] data = new float[corners.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = corners.get(i);
            }
            return new Group(name, texture, bones.stream().mapToInt(Integer::intValue).toArray(), data, parents);
        }
    }

    /**
     * The faces of one texture. A texture whose name ends in {@code _e}, such as {@code skin_e}, is
     * emissive and drawn at full brightness.
     */
    public static final class Group {
        private final String name;
        private final RenderType renderType;
        private final boolean emissive;
        /** The bone of each face, or -1 for a face that no bone moves. */
        private final int[] bones;
        /** Four corners per face, each x, y, z in Blockbench pixels and u, v. */
        private final float[] corners;
        private final int[] parents;

        Group(String name, Identifier texture, int[] bones, float[] corners, int[] parents) {
            this.name = name;
            this.emissive = name.endsWith("_e");
            this.renderType = emissive ? RenderTypes.entityTranslucentEmissive(texture) : RenderTypes.entityCutout(texture);
            this.bones = bones;
            this.corners = corners;
            this.parents = parents;
        }

        public String name() {
            return name;
        }

        public boolean emissive() {
            return emissive;
        }

        public RenderType renderType() {
            return renderType;
        }

        /**
         * Emits every face as a quad, each corner moved by its bone and that bone's parents as
         * {@code rigState} has them; without a rig state the faces stand in their rest pose.
         */
        public void draw(PoseStack.Pose pose, VertexConsumer consumer, int light, int argbTint, float[] rigState) {
            Matrix4f[] boneMatrices = rigState == null ? null : boneMatrices(rigState);
            Vector3f[] at = new Vector3f[4];
            for (int face = 0; face < bones.length; face++) {
                Matrix4f transform = new Matrix4f(TO_MODEL);
                if (boneMatrices != null && bones[face] >= 0) {
                    transform.mul(boneMatrices[bones[face]]);
                }
                int base = face * 20;
                for (int c = 0; c < 4; c++) {
                    at[c] = transform.transformPosition(new Vector3f(corners[base + c * 5], corners[base + c * 5 + 1], corners[base + c * 5 + 2]));
                }
                // The corners run anticlockwise seen from outside, so this cross product points out.
                Vector3f normal = new Vector3f(at[1]).sub(at[0]).cross(new Vector3f(at[3]).sub(at[0]));
                if (normal.lengthSquared() > 0) {
                    normal.normalize();
                } else {
                    normal.set(0, 1, 0);
                }
                for (int c = 0; c < 4; c++) {
                    consumer.addVertex(pose, at[c].x, at[c].y, at[c].z)
                            .setColor(argbTint)
                            .setUv(corners[base + c * 5 + 3], corners[base + c * 5 + 4])
                            .setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light)
                            .setNormal(pose, normal.x, normal.y, normal.z);
                }
            }
        }

        /**
         * Each bone's pose from the rig state, combined with its parents': scaled and turned about
         * its pivot, then moved. Parents come before their children, as the parser lists them.
         */
        private Matrix4f[] boneMatrices(float[] state) {
            Matrix4f[] out = new Matrix4f[parents.length];
            for (int b = 0; b < parents.length; b++) {
                int at = b * AvatarRig.STRIDE;
                Matrix4f local = new Matrix4f()
                        .translate(state[at] + state[at + 3], state[at + 1] + state[at + 4], state[at + 2] + state[at + 5])
                        .rotateZ((float) Math.toRadians(state[at + 8]))
                        .rotateY((float) Math.toRadians(state[at + 7]))
                        .rotateX((float) Math.toRadians(state[at + 6]))
                        .scale(state[at + 9], state[at + 10], state[at + 11])
                        .translate(-state[at], -state[at + 1], -state[at + 2]);
                out[b] = parents[b] < 0 ? local : new Matrix4f(out[parents[b]]).mul(local);
            }
            return out;
        }
    }
}

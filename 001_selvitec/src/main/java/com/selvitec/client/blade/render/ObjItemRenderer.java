/*
 * Item models backed by an .obj mesh: the item JSON is decoded through Unbaked.MAP_CODEC, and each
 * bake builds a renderer that holds those settings. The mesh is read lazily on the first submit or
 * getExtents call and cached in the instance; a failed read is logged and leaves no model, so
 * submit draws nothing and getExtents reports a unit cube. submit walks the groups in mesh order,
 * drops those outside the allow-list, resolves each group's texture from its material and hands it
 * to BladeItemRenderer.submitGroup with one draw-order counter shared across all groups.
 */
package com.selvitec.client.blade.render;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.obj.ObjFace;
import com.selvitec.blade.obj.ObjFormatException;
import com.selvitec.blade.obj.ObjGroup;
import com.selvitec.blade.obj.ObjModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Draws an item as an {@code .obj} model.
 *
 * <p>Each group draws with the texture its material maps to, or with the
 * single {@code texture} fallback.
 */
public final class ObjItemRenderer implements SpecialModelRenderer<ObjItemRenderer.Arg> {

    /** The special model type id. */
    public static final Identifier TYPE = SelvitecMaxMod.id("obj");

    /** The argument carries no information; see {@link #extractArgument}. */
    public record Arg() {}

    /** Untinted vertex colour. */
    private static final int WHITE = -1;

    private final Unbaked config;
    private ObjModel model;
    /**
     * Set before the read is attempted, so a missing or broken file is tried once per renderer
     * instance rather than on every frame.
     */
    private boolean loaded;
    /**
     * Limits the missing-texture warning to the first such group this instance meets; later groups
     * without a texture are skipped silently.
     */
    private boolean warnedMissingTexture;

    private ObjItemRenderer(Unbaked config) {
        this.config = config;
    }

    @Override
    public Arg extractArgument(ItemStack stack) {
        // Nothing is read from the stack, so every stack using this renderer draws the same
        // geometry.
        return new Arg();
    }

    @Override
    public void submit(Arg argument, PoseStack pose, SubmitNodeCollector collector,
                       int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        var obj = model();
        if (obj == null || !BladePipelines.usable()) {
            return;
        }
        ObjRenderer.Options options = config.flipV()
                ? ObjRenderer.Options.of(WHITE, lightCoords)
                // without flip_v the V coordinate is mapped the other way round
                : new ObjRenderer.Options(WHITE, lightCoords, 1F, -1F, 0F, 1F, ObjRenderer.ALPHA_NONE);

        // A one-element array acts as a mutable holder, so the same counter is passed to the
        // submitGroup call for every group.
        int[] order = {0};
        for (ObjGroup group : obj.groups()) {
            if (!selected(group)) {
                continue;
            }
            Identifier texture = texture(group.material());
            // A group with neither a mapped nor a fallback texture is skipped, while the remaining
            // groups still draw.
            if (texture == null) {
                if (!warnedMissingTexture) {
                    warnedMissingTexture = true;
                    SelvitecMaxMod.LOGGER.warn(
                            "{}: material '{}' has no texture; that group is not drawn",
                            config.model(), group.material());
                }
                continue;
            }
            BladeItemRenderer.submitGroup(collector, pose, group, texture,
                    config.fullBright(), options, hasFoil, order);
        }
    }

    @Override
    public void getExtents(Consumer<Vector3fc> output) {
        // The mesh's bounds, or a unit cube when there is no mesh.
        float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        // Starting from the extreme floats means the first vertex replaces both bounds; when no
        // vertex is seen, lo stays above hi.
        float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        var obj = model();
        if (obj != null) {
            for (ObjGroup group : obj.groups()) {
                for (ObjFace face : group.faces()) {
                    for (float[] position : face.position()) {
                        for (int axis = 0; axis < 3; axis++) {
                            lo[axis] = Math.min(lo[axis], position[axis]);
                            hi[axis] = Math.max(hi[axis], position[axis]);
                        }
                    }
                }
            }
        }
        // Example: with no model, lo[0] is Float.MAX_VALUE and hi[0] is -Float.MAX_VALUE, so the
        // box becomes the cube from (0,0,0) to (1,1,1).
        if (lo[0] > hi[0]) {
            lo = new float[] {0F, 0F, 0F};
            hi = new float[] {1F, 1F, 1F};
        }
        // Bits 0, 1 and 2 of i pick hi or lo for x, y and z; for example, i = 5 (binary 101) gives
        // (hi x, lo y, hi z), and the eight values of i give the eight corners.
        for (int i = 0; i < 8; i++) {
            output.accept(new Vector3f(
                    (i & 1) == 0 ? lo[0] : hi[0],
                    (i & 2) == 0 ? lo[1] : hi[1],
                    (i & 4) == 0 ? lo[2] : hi[2]));
        }
    }

    /** The draw allow-list, or every group when none is named. */
    private boolean selected(ObjGroup group) {
        // Names match without regard to case; an absent list selects every group, while a present
        // but empty list matches none.
        return config.groups()
                .map(names -> names.stream().anyMatch(name -> name.equalsIgnoreCase(group.name())))
                .orElse(true);
    }

    /** The texture a material draws with, falling back to the default. */
    private Identifier texture(String material) {
        // The per-material map wins; a material not in it falls back to the single texture, and
        // with neither present the result is null.
        Identifier texture = config.textures().get(material);
        return texture != null ? texture : config.texture().orElse(null);
    }

    private ObjModel model() {
        if (!loaded) {
            loaded = true;
            model = load(config.model());
        }
        return model;
    }

    /**
     * Returns null on a missing resource or a read failure, logging a warning in both cases;
     * model() calls this at most once per instance.
     */
    private static ObjModel load(Identifier id) {
        var resource = Minecraft.getInstance().getResourceManager().getResource(id);
        if (resource.isEmpty()) {
            SelvitecMaxMod.LOGGER.warn("item model {} is missing; the item is not drawn", id);
            return null;
        }
        try (InputStream in = resource.get().open()) {
            return ObjModel.read(in);
        } catch (IOException | ObjFormatException | RuntimeException exception) {
            SelvitecMaxMod.LOGGER.warn("item model {} could not be read; the item is not drawn ({})",
                    id, exception.toString());
            return null;
        }
    }

    /** The item JSON's settings for this renderer. */
    public record Unbaked(
            Identifier model,
            Map<String, Identifier> textures,
            Optional<Identifier> texture,
            Optional<List<String>> groups,
            boolean fullBright,
            boolean flipV) implements SpecialModelRenderer.Unbaked<Arg> {

        /**
         * Only model is required; textures defaults to an empty map, full_bright and flip_v
         * default to false, and texture and groups stay empty when omitted.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Identifier.CODEC.fieldOf("model").forGetter(Unbaked::model),
                Codec.unboundedMap(Codec.STRING, Identifier.CODEC)
                        .optionalFieldOf("textures", Map.of()).forGetter(Unbaked::textures),
                Identifier.CODEC.optionalFieldOf("texture").forGetter(Unbaked::texture),
                Codec.STRING.listOf().optionalFieldOf("groups").forGetter(Unbaked::groups),
                Codec.BOOL.optionalFieldOf("full_bright", false).forGetter(Unbaked::fullBright),
                Codec.BOOL.optionalFieldOf("flip_v", false).forGetter(Unbaked::flipV)
        ).apply(i, Unbaked::new));

        @Override
        public SpecialModelRenderer<Arg> bake(SpecialModelRenderer.BakingContext context) {
            // Every bake creates a fresh renderer, so the cached mesh and warning flag start unset
            // again.
            return new ObjItemRenderer(this);
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}

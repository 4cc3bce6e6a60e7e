/*
 * Reads a flat float array of quads from a classpath JSON resource, computes one normal per quad,
 * and draws the quads as an item model with a texture named after the same id. The Unbaked record
 * carries the id through the codec, and bake builds the renderer, which loads and processes the
 * data in its constructor. submit wraps the draw in a pose that scales model units by 1/16 and
 * centres them in x and z. getExtents reports vertices under that same mapping. Nothing changes
 * after construction.
 */
package com.selvitec.ultrafast.client.geo;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Item renderer that draws a baked quad model with a per-item texture.
 */
public final class GeoItemRenderer implements SpecialModelRenderer<Void> {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("selvitec", "ultrafast/geo");

    /**
     * Flat vertex stream: x y z u v per vertex, four vertices per quad.
     */
    private final float[] data;
    /**
     * Per-quad normals.
     */
    private final float[] normals;
    /**
     * Entity cutout with the item's model texture.
     */
    private final RenderType type;

    private GeoItemRenderer(String id) {
        this.data = read(id);
        // Each quad takes 20 floats (four vertices of five), so integer division ignores any
        // trailing floats that do not fill a quad; 45 floats give 2 quads and 6 normal components.
        this.normals = new float[(this.data.length / 20) * 3];
        Vector3f e1 = new Vector3f();
        Vector3f e2 = new Vector3f();
        for (int q = 0; q < this.normals.length / 3; q++) {
            int i = q * 20;
            // The edges run from vertex 0 to vertex 1 (offset 5) and from vertex 0 to vertex 3
            // (offset 15), so the sign of the cross product follows the vertex winding.
            e1.set(this.data[i + 5] - this.data[i], this.data[i + 6] - this.data[i + 1],
                    this.data[i + 7] - this.data[i + 2]);
            e2.set(this.data[i + 15] - this.data[i], this.data[i + 16] - this.data[i + 1],
                    this.data[i + 17] - this.data[i + 2]);
            e1.cross(e2);
            // Collinear or coincident corners give a zero cross product, and normalizing it would
            // yield NaN, so such quads keep a zero normal.
            if (e1.lengthSquared() > 0) {
                e1.normalize();
            }
            this.normals[q * 3] = e1.x;
            this.normals[q * 3 + 1] = e1.y;
            this.normals[q * 3 + 2] = e1.z;
        }
        // For id "x" the texture is selvitec:textures/item/ultrafast/x_model.png.
        this.type = RenderTypes.entityCutout(Identifier.fromNamespaceAndPath("selvitec",
                "textures/item/ultrafast/" + id + "_model.png"));
    }

    private static float[] read(String id) {
        // A missing resource gives a null stream, which makes the reader constructor throw. Bad
        // JSON, a non-array root or a non-numeric element also fail, and every such failure
        // surfaces as an IllegalStateException naming the id.
        try (InputStream in = GeoItemRenderer.class.getResourceAsStream("/assets/selvitec/ultrafast_geo/" + id + ".json")) {
            JsonArray array = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            float[] out = new float[array.size()];
            for (int i = 0; i < out.length; i++) {
                out[i] = array.get(i).getAsFloat();
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("no baked model for " + id, e);
        }
    }

    /** Codec form: the item's model id. */
    public record Unbaked(String id) implements SpecialModelRenderer.Unbaked<Void> {
        public static final MapCodec<Unbaked> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.STRING.fieldOf("id").forGetter(Unbaked::id)
        ).apply(i, Unbaked::new));

        @Override
        public SpecialModelRenderer<Void> bake(SpecialModelRenderer.BakingContext context) {
            // Every bake reads and parses the resource again; the baking context is not used.
            return new GeoItemRenderer(this.id);
        }

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }
    }

    @Override
    public Void extractArgument(ItemStack stack) {
        // Nothing to extract from the stack.
        return null;
    }

    @Override
    public void submit(Void argument, PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords,
                       int overlayCoords, boolean flatMat, int i) {
        poseStack.pushPose();
        // Translation is applied before scaling, so a model point is divided by 16 and then
        // shifted half a block in x and z; (8, 0, -8) lands at (1, 0, 0).
        poseStack.translate(0.5f, 0, 0.5f);
        poseStack.scale(1.0f / 16, 1.0f / 16, 1.0f / 16);
        submitNodeCollector.submitCustomGeometry(poseStack, this.type,
                (pose, buffer) -> draw(pose, buffer, lightCoords, overlayCoords));
        poseStack.popPose();
    }

    private void draw(PoseStack.Pose pose, VertexConsumer buffer, int lightCoords, int overlayCoords) {
        for (int q = 0; q < this.normals.length / 3; q++) {
            for (int c = 0; c < 4; c++) {
                // Vertex c of quad q starts at q*20 + c*5. All four vertices share the quad's
                // normal and an opaque white colour, so the texture is not tinted.
                int i = q * 20 + c * 5;
                buffer.addVertex(pose, this.data[i], this.data[i + 1], this.data[i + 2])
                        .setColor(0xFFFFFFFF)
                        .setUv(this.data[i + 3], this.data[i + 4])
                        .setOverlay(overlayCoords)
                        .setLight(lightCoords)
                        .setNormal(pose, this.normals[q * 3], this.normals[q * 3 + 1], this.normals[q * 3 + 2]);
            }
        }
    }

    @Override
    public void getExtents(Consumer<Vector3fc> facePosConsumer) {
        // One vector is reused for every vertex, so a consumer must copy it to keep a position
        // past the call.
        Vector3f p = new Vector3f();
        for (int i = 0; i < this.data.length; i += 5) {
            facePosConsumer.accept(p.set(this.data[i], this.data[i + 1], this.data[i + 2])
                    .mul(1.0f / 16).add(0.5f, 0, 0.5f));
        }
    }
}

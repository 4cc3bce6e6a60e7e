// Stand-in for Minecraft's SubmitNodeStorage: keeps nothing to draw but counts each submit and the vertices it writes, by render type, so a test can see what was drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

import java.util.LinkedHashMap;
import java.util.Map;

public class SubmitNodeStorage implements SubmitNodeCollector {
    private int submits;
    private int vertices;
    private final Map<RenderType, Integer> verticesByType = new LinkedHashMap<>();

    @Override
    public OrderedSubmitNodeCollector order(int order) {
        return this;
    }

    /** Runs the geometry at once into a counting buffer, with a copy of the current pose. */
    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType type, CustomGeometryRenderer renderer) {
        submits++;
        renderer.render(poseStack.last().copy(), counter(type));
    }

    @Override
    public <S> void submitModel(net.minecraft.client.model.Model<? super S> model, S state, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, int color, net.minecraft.client.renderer.texture.UvMapping uvMapping, int outlineColor) {
        submits++;
    }

    @Override
    public void submitModelPart(net.minecraft.client.model.geom.ModelPart part, PoseStack poseStack, RenderType renderType,
                                int light, int overlay, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {
        submits++;
    }

    @Override
    public void submitBlock(PoseStack poseStack, net.minecraft.world.level.block.state.BlockState state, int light, int overlay, int outlineColor) {
        submits++;
    }

    /** A buffer that counts the vertices written for a render type. */
    public VertexConsumer counter(RenderType type) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices++;
                verticesByType.merge(type, 1, Integer::sum);
                return this;
            }
        };
    }

    /** How many nodes were submitted. */
    public int submitCount() {
        return submits;
    }

    /** How many vertices the submitted nodes wrote. */
    public int vertexCount() {
        return vertices;
    }

    public Map<RenderType, Integer> verticesByType() {
        return verticesByType;
    }
}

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

    @Override
    public void submitText(PoseStack poseStack, float x, float y, net.minecraft.util.FormattedCharSequence text,
                           boolean dropShadow, net.minecraft.client.gui.Font.DisplayMode displayMode, int packedLight,
                           int color, int backgroundColor, int outlineColor) {
        submits++;
    }

    @Override
    public void submitBlockModel(PoseStack poseStack, RenderType renderType,
                                 java.util.List<net.minecraft.client.renderer.block.dispatch.BlockStateModelPart> parts,
                                 int[] tints, int lightCoords, int overlayCoords, int outlineColor) {
        submits++;
    }

    @Override
    public void submitMovingBlock(PoseStack poseStack, net.minecraft.client.renderer.block.MovingBlockRenderState state,
                                  int lightCoords) {
        submits++;
    }

    @Override
    public void submitShapeOutline(PoseStack poseStack, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType renderType,
                                   int color, float lineWidth, boolean onlyVisibleFaces) {
        submits++;
    }

    @Override
    public void submitItem(PoseStack poseStack, net.minecraft.world.item.ItemDisplayContext displayContext, int light, int overlay,
                           int outlineColor, int[] tintLayers, net.minecraft.client.resources.model.geometry.ItemQuads quads,
                           net.minecraft.client.renderer.item.ItemStackRenderState.FoilType foilType) {
        submits++;
    }

    private int drained;

    /** Empties the storage for the next frame. */
    public void clear() {
        submits = 0;
        vertices = 0;
        drained = 0;
        verticesByType.clear();
    }

    /** How many nodes were submitted since the storage was last prepared or drained. */
    public int pendingCount() {
        return submits - drained;
    }

    /** Marks every submitted node as taken. */
    public void markDrained() {
        drained = submits;
    }

    /** Hands each draw phase to the sink and empties the storage; the stand-in keeps no nodes, so the phases hold none. */
    public void drainPhases(java.util.function.Consumer<Phase> sink) {
        sink.accept(new Phase());
        markDrained();
    }

    /** The nodes of one draw phase. */
    public static class Phase {
        /** Gives each node with its pose to the sink, in draw order. */
        public void sortInto(NodeSink sink) {
        }
    }

    /** Takes one staged node and its pose. */
    @FunctionalInterface
    public interface NodeSink {
        void accept(Object node, PoseStack.Pose pose);
    }
}

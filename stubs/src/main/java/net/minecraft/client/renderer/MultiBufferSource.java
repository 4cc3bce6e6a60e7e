// Stand-in for Minecraft's MultiBufferSource: hands out a vertex buffer per render type; the stand-in's buffers only count vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.rendertype.RenderType;

import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** A buffer source whose buffers count the vertices written per render type until endBatch. */
    static BufferSource immediate() {
        return new BufferSource();
    }

    /** Counts vertices per render type; endBatch counts the batches drawn. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Integer> vertices = new LinkedHashMap<>();
        private int batches;

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    vertices.merge(type, 1, Integer::sum);
                    return this;
                }
            };
        }

        public void endBatch() {
            batches++;
        }

        public void endBatch(RenderType type) {
            batches++;
        }

        public void endLastBatch() {
            batches++;
        }

        /** Vertices written, by render type. */
        public Map<RenderType, Integer> vertexCounts() {
            return vertices;
        }

        public int vertexCount() {
            return vertices.values().stream().mapToInt(Integer::intValue).sum();
        }

        public int batchCount() {
            return batches;
        }
    }
}

// Stand-in for Minecraft's StagedVertexBuffer: vertices staged for upload, drawn in ranges.
package net.minecraft.client.renderer;

public class StagedVertexBuffer {
    /** One draw's range of staged vertices. */
    public record ExecuteInfo(int firstVertex, int vertexCount) {
    }
}

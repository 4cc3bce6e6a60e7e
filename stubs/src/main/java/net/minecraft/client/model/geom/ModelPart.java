// Stand-in for Minecraft's ModelPart: a part of an entity model with its boxes, pose and child parts; nothing is drawn.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public float xScale = 1.0F;
    public float yScale = 1.0F;
    public float zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public Map<String, ModelPart> children() {
        return children;
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    public void setInitialPose(PartPose pose) {
        this.initialPose = pose;
        loadPose(pose);
    }

    public PartPose getInitialPose() {
        return initialPose;
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
        xScale = pose.xScale();
        yScale = pose.yScale();
        zScale = pose.zScale();
    }

    /** Back to the pose the part was built with, and the same for every child. */
    public void resetPose() {
        loadPose(initialPose);
        for (ModelPart child : children.values()) {
            child.resetPose();
        }
    }

    /** One box of a part: its corners in the part's pixels. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        /** The game's form: texture offset, corner, size, growth on each axis, mirroring, texture size and the faces kept; the stand-in keeps only the grown box. */
        public Cube(int texU, int texV, float x, float y, float z, float width, float height, float depth,
                    float growX, float growY, float growZ, boolean mirror, float texWidth, float texHeight,
                    java.util.Set<net.minecraft.core.Direction> visibleFaces) {
            this(x - growX, y - growY, z - growZ, x + width + growX, y + height + growY, z + depth + growZ);
        }

        /** Writes the box's six faces (four vertices each, in pixel units scaled to blocks) into the buffer. */
        public void compile(com.mojang.blaze3d.vertex.PoseStack.Pose pose, com.mojang.blaze3d.vertex.VertexConsumer buffer,
                            int light, int overlay, int color) {
            float x0 = minX / 16f, y0 = minY / 16f, z0 = minZ / 16f, x1 = maxX / 16f, y1 = maxY / 16f, z1 = maxZ / 16f;
            float[][] faces = {
                    {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0},
                    {x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0},
                    {x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0, 0, 0, -1},
                    {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1, 0, 0, 1},
                    {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0, -1, 0, 0},
                    {x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1, 1, 0, 0}};
            for (float[] f : faces) {
                for (int v = 0; v < 4; v++) {
                    buffer.addVertex(pose, f[v * 3], f[v * 3 + 1], f[v * 3 + 2]).setColor(color).setUv(0, 0)
                            .setOverlay(overlay).setLight(light).setNormal(pose, f[12], f[13], f[14]);
                }
            }
        }
    }

    /** Moves the pose to the part's pivot (in pixels) and turns it by the part's rotation and scale. */
    public void translateAndRotate(com.mojang.blaze3d.vertex.PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new org.joml.Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) {
            poseStack.scale(xScale, yScale, zScale);
        }
    }
}

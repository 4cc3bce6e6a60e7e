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
    }
}

// Stand-in for Minecraft's CubeListBuilder: collects the boxes of a model part.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int xTexOffs;
    private int yTexOffs;
    private boolean mirror;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int x, int y) {
        this.xTexOffs = x;
        this.yTexOffs = y;
        return this;
    }

    public CubeListBuilder mirror() {
        return mirror(true);
    }

    public CubeListBuilder mirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        // The tex offset and mirror flag are ignored here, while the game's cube definition keeps
        // both.
        cubes.add(new ModelPart.Cube(x, y, z, x + width, y + height, z + depth));
        return this;
    }

    public List<ModelPart.Cube> getCubes() {
        return cubes;
    }
}

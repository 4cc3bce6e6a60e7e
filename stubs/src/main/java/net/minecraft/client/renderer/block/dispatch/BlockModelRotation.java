// Stand-in for Minecraft's BlockModelRotation: a whole-quarter-turn rotation a model is baked with.
package net.minecraft.client.renderer.block.dispatch;

public enum BlockModelRotation {
    IDENTITY(0, 0), X90_Y0(90, 0), X180_Y0(180, 0), X270_Y0(270, 0), X0_Y90(0, 90), X0_Y180(0, 180), X0_Y270(0, 270);

    private final int xRotation;
    private final int yRotation;

    BlockModelRotation(int xRotation, int yRotation) {
        this.xRotation = xRotation;
        this.yRotation = yRotation;
    }

    public int xRotation() {
        return xRotation;
    }

    public int yRotation() {
        return yRotation;
    }
}

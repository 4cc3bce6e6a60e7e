// Stand-in for Minecraft's CameraRenderState: where the camera is and how it faces, copied for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
    public Quaternionf orientation = new Quaternionf();
    public boolean initialized;
    /** The camera's rotation as a view matrix, and the frame's projection. */
    public final org.joml.Matrix4f viewRotationMatrix = new org.joml.Matrix4f();
    public final org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();
}

// Stand-in for Minecraft's Camera: where the view is, taken from the camera entity's eyes and look each time it is asked.
package net.minecraft.client;

import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private float yRot;
    private float xRot;
    private boolean detached;

    public Entity entity() {
        return Minecraft.getInstance().getCameraEntity();
    }

    /** The camera entity's eye position, or the origin with no entity. */
    public Vec3 position() {
        Entity e = entity();
        return e == null ? Vec3.ZERO : e.getEyePosition();
    }

    public float yRot() {
        Entity e = entity();
        return e == null ? yRot : e.getYRot();
    }

    public float xRot() {
        Entity e = entity();
        return e == null ? xRot : e.getXRot();
    }

    /** Turns the camera when it has no entity to follow. */
    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Quaternionf rotation() {
        return new Quaternionf().rotationYXZ((float) Math.PI - yRot() * ((float) Math.PI / 180F), -xRot() * ((float) Math.PI / 180F), 0.0F);
    }

    public Vector3f forwardVector() {
        return rotation().transform(new Vector3f(0.0F, 0.0F, -1.0F));
    }

    public Vector3f upVector() {
        return rotation().transform(new Vector3f(0.0F, 1.0F, 0.0F));
    }

    public boolean isDetached() {
        return detached;
    }

    public Entity getEntity() {
        return entity();
    }

    public void extractRenderState(CameraRenderState state, DeltaTracker deltaTracker) {
        state.pos = position();
        state.orientation = rotation();
        state.initialized = true;
    }

    private final net.minecraft.client.renderer.culling.Frustum cullFrustum = new net.minecraft.client.renderer.culling.Frustum();

    /** The frustum entities and particles are culled by (the stand-in's sees everything). */
    public net.minecraft.client.renderer.culling.Frustum getCullFrustum() {
        return cullFrustum;
    }
}

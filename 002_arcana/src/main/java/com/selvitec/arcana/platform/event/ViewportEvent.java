package com.selvitec.arcana.platform.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.fog.FogData;

/** Hooks into how the camera's view is set up each frame. */
public abstract class ViewportEvent extends Event {
    private final Camera camera;

    protected ViewportEvent(Camera camera, float partialTick) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    /** The fog colour was computed; listeners may replace its red, green and blue. */
    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        public ComputeFogColor(Camera camera, float partialTick, float red, float green, float blue) {
            super(camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() {
            return red;
        }

        public void setRed(float red) {
            this.red = red;
        }

        public float getGreen() {
            return green;
        }

        public void setGreen(float green) {
            this.green = green;
        }

        public float getBlue() {
            return blue;
        }

        public void setBlue(float blue) {
            this.blue = blue;
        }
    }

    /**
     * The environmental fog distances were computed. Cancelable: the new distances are applied
     * only when a listener cancels, which is how it claims the fog.
     */
    public static class RenderFog extends ViewportEvent {
        private final FogData fogData;
        private float nearPlaneDistance;
        private float farPlaneDistance;

        public RenderFog(Camera camera, float partialTick, FogData fogData, float nearPlaneDistance, float farPlaneDistance) {
            super(camera, partialTick);
            this.fogData = fogData;
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
        }

        public FogData getFogData() {
            return fogData;
        }

        public float getNearPlaneDistance() {
            return nearPlaneDistance;
        }

        public void setNearPlaneDistance(float distance) {
            this.nearPlaneDistance = distance;
        }

        public float getFarPlaneDistance() {
            return farPlaneDistance;
        }

        public void setFarPlaneDistance(float distance) {
            this.farPlaneDistance = distance;
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }

    /** The camera's angles are about to be applied; listeners may replace yaw and pitch. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;

        public ComputeCameraAngles(Camera camera, float partialTick, float yaw, float pitch, float roll) {
            super(camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
        }

        public float getYaw() {
            return yaw;
        }

        public void setYaw(float yaw) {
            this.yaw = yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public void setPitch(float pitch) {
            this.pitch = pitch;
        }
    }
}

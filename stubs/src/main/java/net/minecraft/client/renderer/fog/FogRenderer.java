// Stand-in for Minecraft's FogRenderer: works out a frame's fog colour and distances for the camera.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector4f;

public class FogRenderer {
    /** The sky's plain daylight colour, darkened by darken. */
    public Vector4f computeFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darken, Vector4f color) {
        float light = 1.0F - darken;
        return color.set(0.75F * light, 0.85F * light, 1.0F * light, 1.0F);
    }

    /** Fog starting at a tenth of the view distance and ending at it (chunks of 16 blocks). */
    public FogData setupFog(Camera camera, int renderDistance, DeltaTracker delta, float darken, ClientLevel level) {
        FogData fog = new FogData();
        float end = renderDistance * 16.0F;
        fog.environmentalStart = end * 0.1F;
        fog.environmentalEnd = end;
        fog.renderDistanceStart = end - 16.0F;
        fog.renderDistanceEnd = end;
        fog.skyEnd = end;
        fog.cloudEnd = end * 2;
        fog.color.set(computeFogColor(camera, delta.getGameTimeDeltaPartialTick(false), level, renderDistance, darken, new Vector4f()));
        return fog;
    }
}

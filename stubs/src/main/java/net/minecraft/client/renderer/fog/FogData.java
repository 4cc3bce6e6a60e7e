// Stand-in for Minecraft's FogData: the distances and colour the fog of a frame is drawn with.
package net.minecraft.client.renderer.fog;

import org.joml.Vector4f;

public class FogData {
    public float environmentalStart;
    public float renderDistanceStart;
    public float environmentalEnd;
    public float renderDistanceEnd;
    public float skyEnd;
    public float cloudEnd;
    public final Vector4f color = new Vector4f();
}

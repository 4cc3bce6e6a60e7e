// Stand-in for Minecraft's EntityRenderState: what a renderer copies from an entity each frame, plus data other mods attach to it.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import java.util.HashMap;
import java.util.Map;

public class EntityRenderState implements com.geckolib.renderer.base.GeoRenderState, net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState {
    public EntityType<?> entityType;
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
    public float eyeHeight;
    public boolean isInvisible;
    public boolean isDiscrete;
    public int lightCoords = 15728880;
    public int outlineColor;
    public float shadowRadius;
    public Component nameTag;
    /** Where the name tag sits, relative to the entity; null when it has none. */
    public net.minecraft.world.phys.Vec3 nameTagAttachment;
    public Component scoreText;
    public AABB boundingBox;

    /** Data attached by Fabric's render state modifiers, by key. */
    private final Map<Object, Object> data = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getData(net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey<T> key) {
        return (T) data.get(key);
    }

    public <T> void setData(net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey<T> key, T value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    /** One patch of ground the entity's shadow falls on. */
    public record ShadowPiece(float relativeX, float relativeY, float relativeZ,
                              net.minecraft.world.phys.shapes.VoxelShape shapeBelow, float alpha) {
    }

    /** Where a leash attached to the entity runs, and its light at each end. */
    public static class LeashState {
        public net.minecraft.world.phys.Vec3 offset = net.minecraft.world.phys.Vec3.ZERO;
        public net.minecraft.world.phys.Vec3 start = net.minecraft.world.phys.Vec3.ZERO;
        public net.minecraft.world.phys.Vec3 end = net.minecraft.world.phys.Vec3.ZERO;
        public int startBlockLight;
        public int endBlockLight;
        public int startSkyLight;
        public int endSkyLight;
    }
}

package com.selvitec.arcana.render;

import com.selvitec.arcana.render.enchant.ProjectorValues;
import com.selvitec.arcana.util.ClientImageDownloadUtil;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/**
 * Draws what a projector projects, from its ProjectorValues: a textured circle and a ring of
 * runes around it, placed by the offsets and turned by the angles and speeds the projector
 * screen sets. Projector blocks draw it over the block; armor with the projector enchantment
 * draws it around its wearer.
 */
public class ProjectorRenderer {
    private static final String SCOPE = "projector";
    private static final int LIGHT = 240;
    private static final int RING_SEGMENTS = 64;

    /**
     * Render types per texture, so a projector does not look its types up by name each frame.
     * Cleared when the player leaves a world, since downloaded textures are per session.
     */
    private static final Map<Identifier, RenderType> CIRCLE_TYPES = new HashMap<>();
    private static final Map<Identifier, RenderType> RING_TYPES = new HashMap<>();

    public static void cacheClear() {
        CIRCLE_TYPES.clear();
        RING_TYPES.clear();
    }

    /**
     * The block form: centred on the projector block.
     */
    public static void render(ProjectorValues pv, float partialTicks, PoseStack poseStack, SubmitNodeCollector submitNodeCollector) {
        doProjectorRender(false, pv, poseStack, new RenderBufferWrapper.SubmitNodeCollectorWrapper(submitNodeCollector), partialTicks, 0, 0, 0);
    }

    /**
     * worn is true when the projection follows an entity; the pose is then at the wearer and
     * yaw, roll and pitch are the wearer's own turn, applied before the projector's offsets so
     * the projection moves with the wearer. A block projection starts at the block's centre.
     * <p>
     * Order of the transforms: the pre-rotation (preyaw, prepitch) sets the axis the projection
     * orbits about at orbitspeed; then the offset; then the circle's own yaw and pitch, each
     * advanced by its speed; then its spin (rotation, rotation offset and speed); then the size.
     * Speeds are in degrees per tick.
     */
    public static void doProjectorRender(boolean worn, ProjectorValues pv, PoseStack matrix, RenderBufferWrapper buffer,
                                         float partialTick, float yaw, float roll, float pitch) {
        if (pv == null || (!pv.showCircle && !pv.showRing)) {
            return;
        }
        double time = (Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0) + partialTick;

        matrix.pushPose();
        if (worn) {
            RenderUtils.rotateQ(yaw, 0, 1, 0, matrix);
            RenderUtils.rotateQ(roll, 0, 0, 1, matrix);
            RenderUtils.rotateQ(pitch, 1, 0, 0, matrix);
        } else {
            matrix.translate(0.5, 0.5, 0.5);
        }

        RenderUtils.rotateQ(pv.cpreyaw, 0, 1, 0, matrix);
        RenderUtils.rotateQ(pv.cprepitch, 1, 0, 0, matrix);
        RenderUtils.rotateQ((float) ((time * pv.corbitspeed) % 360), 0, 1, 0, matrix);
        matrix.translate(pv.cx, pv.cy, pv.cz);
        RenderUtils.rotateQ((float) ((pv.cyaw + time * pv.cyawspeed) % 360), 0, 1, 0, matrix);
        RenderUtils.rotateQ((float) ((pv.cpitch + time * pv.cpitspeed) % 360), 1, 0, 0, matrix);
        RenderUtils.rotateQ((float) ((pv.crotation + pv.rotationoffset + time * pv.cspeed) % 360), 0, 1, 0, matrix);
        matrix.scale(pv.csize, pv.csize, pv.csize);

        float r = pv.cr / 255f, g = pv.cg / 255f, b = pv.cb / 255f, a = pv.ca / 255f;

        if (pv.showCircle) {
            Identifier image = texture(ClientImageDownloadUtil.lst, pv.image, RenderUtils.arcane_circle);
            GifInfo gif = ClientImageDownloadUtil.gifmap.get(image);
            if (gif != null && gif.framecount > 0) {
                // An animated image steps one frame per tick at gif speed 1.
                float[] uv = GifLoader.getUVFromGIF((long) Math.abs(time * pv.gif_speed), gif);
                if (pv.gif_layer) {
                    // As a layer the animation lies over the plain circle instead of replacing it.
                    quad(buffer, matrix, circleType(RenderUtils.arcane_circle), 0, new float[]{0, 1, 0, 1}, r, g, b, a);
                    quad(buffer, matrix, circleType(image), 0.002f, uv, r, g, b, a);
                } else {
                    quad(buffer, matrix, circleType(image), 0, uv, r, g, b, a);
                }
            } else {
                quad(buffer, matrix, circleType(image), 0, new float[]{0, 1, 0, 1}, r, g, b, a);
            }
        }

        if (pv.showRing) {
            Identifier runes = texture(ClientImageDownloadUtil.lstRunes, pv.runes, RenderUtils.runes);
            RenderType type = RING_TYPES.computeIfAbsent(runes, id -> ArcaneCircleRenderType.createScopedRunesRenderType(SCOPE, id, 0));
            // The band starts at the circle's rim: angle 0 lays it flat around the circle, 90 makes
            // it a wall below the circle (above it for a negative height).
            buffer.submit(matrix, type, (pose, consumer) -> {
                PoseStack local = new PoseStack();
                local.last().set(pose);
                RenderUtils.renderRing(local, renderType -> consumer, 0, pv.cringangle, 0.5f, pv.height,
                        RING_SEGMENTS, LIGHT, LIGHT, r, g, b, a, type, true);
            });
        }

        matrix.popPose();
    }

    /**
     * A downloaded texture by its index in the list, or the default for -1 or an index not (yet)
     * downloaded.
     */
    private static Identifier texture(List<Identifier> downloaded, int index, Identifier fallback) {
        return index >= 0 && index < downloaded.size() ? downloaded.get(index) : fallback;
    }

    private static RenderType circleType(Identifier texture) {
        return CIRCLE_TYPES.computeIfAbsent(texture, id -> ArcaneCircleRenderType.createScopedArcaneCircleRenderType(SCOPE, id, 0, false));
    }

    /**
     * The unit circle quad in the XZ plane at height y; uv holds u0, u1, v0, v1.
     */
    private static void quad(RenderBufferWrapper buffer, PoseStack matrix, RenderType type, float y, float[] uv,
                             float r, float g, float b, float a) {
        buffer.submit(matrix, type, (pose, consumer) -> {
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, -0.5f, y, -0.5f, uv[0], uv[2], LIGHT, LIGHT);
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, -0.5f, y, 0.5f, uv[0], uv[3], LIGHT, LIGHT);
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, 0.5f, y, 0.5f, uv[1], uv[3], LIGHT, LIGHT);
            NewRenderUtils.addVertex(pose, consumer, r, g, b, a, 0.5f, y, -0.5f, uv[1], uv[2], LIGHT, LIGHT);
        });
    }
}

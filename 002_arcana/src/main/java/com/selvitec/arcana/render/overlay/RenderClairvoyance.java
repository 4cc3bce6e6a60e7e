/*
 * Shows where nearby mobs are heading for a player under the CLAIRVOYANCE effect. renderPrediction
 * walks the shared predictionMap of mob paths, rebuilds each mob from a serialized snapshot cached
 * in entityNBTMap, poses that copy at its remaining path nodes and submits it at reduced alpha.
 * Mobs that die or leave the configured range are removed from both maps during the same walk.
 * renderPathPoint separately draws a glowing red trail of small quads along a curve between path
 * points.
 */
package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.potion.ClairvoyanceEyesPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.ColorSubmitNodeCollector;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class RenderClairvoyance {
    static Identifier loc = Identifier.fromNamespaceAndPath("selvitec","textures/particle/white_magic_particle1.png");
    public static void renderPrediction(PoseStack matrix, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState, Entity camera, float partialTicks)
    {
        if (camera instanceof Player player && EffectUtil.hasBuff(player, ModEffects.CLAIRVOYANCE.getDelegate()))
        {
            // Clones are submitted through a collector wrapped with color factors 1, 1, 1 and
            // alpha 0.25; everything else keeps the original collector.
            SubmitNodeCollector predictionCollector = ColorSubmitNodeCollector.wrap(submitNodeCollector, 1f, 1f, 1f, 0.25f);
            // Removal below goes through this iterator, which lets entries leave predictionMap
            // during the walk without a ConcurrentModificationException.
            ClairvoyanceEyesPotion.iterator = ClairvoyanceEyesPotion.predictionMap.keySet().iterator();
            PathfinderMob e;
            while (ClairvoyanceEyesPotion.iterator.hasNext()) {
                e = ClairvoyanceEyesPotion.iterator.next();
                Vec3 a = e.position();
                Vec3 b = camera.position();
                if (a.distanceTo(b) < MTConfig.CLAIRVOYANCE_RANGE && e.isAlive())
                {
                    Path path = ClairvoyanceEyesPotion.predictionMap.get(e);
                    CompoundTag nbt = new CompoundTag();
                    // The snapshot is built once per mob and then reused. The "id" string is added
                    // because saveWithoutId leaves out the entity type, which loading needs.
                    if (!ClairvoyanceEyesPotion.entityNBTMap.containsKey(e))
                    {
                        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, e.registryAccess());
                        e.saveWithoutId(output);
                        nbt = output.buildResult();
                        nbt.putString("id", EntityType.getKey(e.getType()).toString());
                        ClairvoyanceEyesPotion.entityNBTMap.put(e, nbt);
                    }
                    else nbt = ClairvoyanceEyesPotion.entityNBTMap.get(e);
                    PathfinderMob pred = null;
                    try {
                        // A new copy is loaded from the cached tag on every call, so its state is
                        // the mob's state at caching time, not its current one.
                        Entity tmp = EntityType.loadEntityRecursive(nbt, e.level(), new EntitySpawnRequest(EntitySpawnReason.LOAD, true), entity -> entity);
                        if (tmp instanceof PathfinderMob)
                            pred = (PathfinderMob)tmp;
                        // At least two nodes must remain beyond the next index; with 10 nodes, a
                        // next index of 8 passes (10 > 9) but 9 does not.
                        if (path != null && pred != null && !path.isDone() && path.getNodeCount() > path.getNextNodeIndex() + 1) {
                            int plength = path.getNodeCount();
                            for (int i = path.getNextNodeIndex(); i < plength; ++i) {
                                Node point = path.getNode(i);
                                snapPredictionPose(pred, e, path, i, point.x, point.y, point.z, partialTicks);
                                // When the copy placed at a node lies within one block of the real
                                // mob, the path's next index jumps to that node, so nodes already
                                // passed stop being drawn.
                                if (a.distanceTo(pred.position()) < 1.0) {
                                    path.setNextNodeIndex(i);
                                }

                                // Rechecked per node because the index may have just advanced;
                                // once fewer than two nodes remain past it, no more copies are
                                // drawn for this mob this frame.
                                if (!path.isDone() && path.getNodeCount() > path.getNextNodeIndex() + 1)
                                    renderEntityStatic(pred, point.x, point.y, point.z, partialTicks, matrix, predictionCollector, cameraRenderState, 240);
                            }
                        }
                    } catch (Exception ignored) {}
                }
                else
                {
                    ClairvoyanceEyesPotion.iterator.remove();
                    ClairvoyanceEyesPotion.entityNBTMap.remove(e);
                }
            }
            ClairvoyanceEyesPotion.iterator = null;
        }
    }

    /**
     * Draws camera-facing glow quads every 0.05 units of the prevv-to-currv distance. Each point
     * comes from RenderUtils.bezier at t = i / d over prevv, currv and nextv. Quad size blends
     * linearly from sz1 to sz2, each capped at 0.3. Example: with sz1 0.1 and sz2 0.5, the cap
     * makes s2 0.3, so the halfway quad is 0.2 wide. A distance of 1 yields about 20 quads.
     */
    public static void renderPathPoint(Vec3 currv, Vec3 prevv, Vec3 nextv, float partialTicks, PoseStack matrixStackIn, MultiBufferSource.BufferSource buf, int packedLightIn, float sz1, float sz2) {
        Vec3 v = Minecraft.getInstance().gameRenderer.mainCamera().position();
        float s1 = Math.min(sz1, 0.3f);
        float s2 = Math.min(sz2, 0.3f);
        Vec3 diff = currv.subtract(prevv);
        float d = (float) diff.length();
        diff = diff.normalize();
        // Opaque-ish red at 0.7 alpha, used for the vertices and also handed to the glow layer.
        float[] rgba = new float[]{ 1f, 0f, 0f, 0.7f };
        float r = rgba[0];
        float g = rgba[1];
        float b = rgba[2];
        float a = rgba[3];
        RenderType rt = ArcaneCircleRenderType.wrapGlowLayer(
                ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createArcaneCircleRenderType(loc, 0, false)), rgba, 0.4f, false);
        float step = 0.05f;
        for (float i = 0; i < d; i += step)
        {
            Vec3 tmpv = prevv.add(diff.scale(i));
            double t = i / d;
            tmpv = RenderUtils.bezier(t, prevv, currv, nextv);
            float sz = s1 + (s2 - s1) * i / d;
            double d2 = tmpv.x - v.x;
            // The extra 0.5 lifts the trail half a block above the given points.
            double d3 = tmpv.y - v.y + 0.5;
            double d0 = tmpv.z - v.z;

            matrixStackIn.pushPose();
            matrixStackIn.translate(d2, d3, d0);
            RenderUtils.billboard(matrixStackIn, 0, partialTicks);
            matrixStackIn.scale(sz, sz, sz);
            Matrix4f m = matrixStackIn.last().pose();
            VertexConsumer bb = buf.getBuffer(rt);
            float xx = 0.5f;
            float bxx = -xx;
            float yy = 0f;

            // The quad is a unit square in the local XZ plane centered on the origin before
            // scaling, with UVs covering the whole texture and light 240, 240.
            bb.addVertex(m, bxx, yy, bxx).setColor(r, g, b, a).setUv(0, 0).setUv2(240, 240);
            bb.addVertex(m, bxx, yy, xx).setColor(r, g, b, a).setUv(0, 1).setUv2(240, 240);
            bb.addVertex(m, xx, yy, xx).setColor(r, g, b, a).setUv(1, 1).setUv2(240, 240);
            bb.addVertex(m, xx, yy, bxx).setColor(r, g, b, a).setUv(1, 0).setUv2(240, 240);
            // Flushing this render type after every quad sends each one to the GPU before the pose
            // is popped.
            buf.endBatch(rt);


            matrixStackIn.popPose();
        }
    }

    /**
     * Sets the copy's previous-tick position and rotation fields equal to the new ones, so
     * interpolation by partialTicks gives exactly this pose instead of blending from wherever the
     * copy was loaded.
     */
    private static void snapPredictionPose(PathfinderMob pred, PathfinderMob source, Path path, int nodeIndex, double x, double y, double z, float partialTicks) {
        float yaw = getPredictionYaw(source, path, nodeIndex, x, z, partialTicks);
        float pitch = source.getXRot(partialTicks);

        pred.snapTo(x, y, z, yaw, pitch);
        pred.xOld = x;
        pred.xo = x;
        pred.yOld = y;
        pred.yo = y;
        pred.zOld = z;
        pred.zo = z;
        pred.yRotO = yaw;
        pred.xRotO = pitch;
        pred.setYBodyRot(yaw);
        pred.yBodyRotO = yaw;
        pred.setYHeadRot(yaw);
        pred.yHeadRotO = yaw;
    }

    /**
     * Prefers the heading from the previous node to this one, then from this node to the next. It
     * falls back to the real mob's yaw when neither step has length.
     */
    private static float getPredictionYaw(PathfinderMob source, Path path, int nodeIndex, double x, double z, float partialTicks) {
        if (nodeIndex > 0) {
            Float yaw = yawBetween(path.getNode(nodeIndex - 1), x, z);
            if (yaw != null) {
                return yaw;
            }
        }

        if (nodeIndex + 1 < path.getNodeCount()) {
            Node next = path.getNode(nodeIndex + 1);
            Float yaw = yawFromDelta(next.x - x, next.z - z);
            if (yaw != null) {
                return yaw;
            }
        }

        return source.getYRot(partialTicks);
    }

    private static Float yawBetween(Node previous, double x, double z) {
        return yawFromDelta(x - previous.x, z - previous.z);
    }

    /**
     * Returns null for moves shorter than 0.001 blocks (squared length under 1e-6). Otherwise it
     * converts atan2 to degrees so that moving toward +Z gives 0 and moving toward +X gives -90.
     */
    private static Float yawFromDelta(double xDiff, double zDiff) {
        if (xDiff * xDiff + zDiff * zDiff < 1.0E-6) {
            return null;
        }
        return (float) (-Mth.atan2(xDiff, zDiff) * 180.0 / (float) Math.PI);
    }

    /**
     * Takes absolute world coordinates and submits the entity relative to the camera position. The
     * extracted render state gets the given light, and its name tag, score text and shadow are
     * cleared. Any Throwable is swallowed, so a failing renderer skips only that entity.
     */
    public static <E extends Entity> void renderEntityStatic(E entityIn, double xIn, double yIn, double zIn, float partialTicks, PoseStack matrixStackIn, SubmitNodeCollector submitNodeCollector, CameraRenderState cameraRenderState, int packedLightIn) {
        try {
            Vec3 v = Minecraft.getInstance().gameRenderer.mainCamera().position();
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            EntityRenderState renderState = dispatcher.extractEntity(entityIn, partialTicks);
            renderState.lightCoords = packedLightIn;
            renderState.nameTag = null;
            renderState.scoreText = null;
            renderState.shadowRadius = 0.0F;
            dispatcher.submit(renderState, cameraRenderState, xIn - v.x, yIn - v.y, zIn - v.z, matrixStackIn, submitNodeCollector);
        } catch (Throwable ignored) {}
    }
}

/*
 * Client-side rendering helpers for the mod. The geometry methods (rings, spheres, spirals) write
 * coloured, lit vertices into a buffer taken from a MultiBufferSource, in pairs ordered as a
 * strip, and return the RenderType they used so callers can flush it. A clip path draws an already
 * prepared item render state layer by layer through clip-wrapped render types, and two GUI helpers
 * blit tinted textures. entityRenders and particleRenders run the per-frame custom drawing: they
 * read the camera position, interpolate each nearby entity or particle by partialTicks and hand
 * camera-relative offsets to per-type renderers. Some batches are ended only after their loop, and
 * fog is drawn last, sorted by distance.
 */
package com.selvitec.arcana.render;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.entity.ArcanaLightningBoltEntity;
import com.selvitec.arcana.entity.RadiantBrandSmiteEntity;
import com.selvitec.arcana.entity.arcane_circle.AuthorityArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.BeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GateChainEntity;
import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GunEntity;
import com.selvitec.arcana.entity.arcane_circle.HexBoltEntity;
import com.selvitec.arcana.entity.arcane_circle.IsleSpireEntity;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourBeamEntity;
import com.selvitec.arcana.entity.arcane_circle.LightDownpourEntity;
import com.selvitec.arcana.entity.arcane_circle.LightningEntity;
import com.selvitec.arcana.entity.arcane_circle.MistmotherBallEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffAOEArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.SevenfoldBloomArcaneCircleEntity;
import com.selvitec.arcana.entity.arcane_circle.SmiteEntity;
import com.selvitec.arcana.entity.arcane_circle.SpatialDisorientationArcaneCircleEntity;
import com.selvitec.arcana.entity.fae.FaeEntity;
import com.selvitec.arcana.integration.ShaderIntegration;
import com.selvitec.arcana.mixin.AccessorItemStackRenderState;
import com.selvitec.arcana.mixin.AccessorItemStackRenderStateLayer;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.proxy.ClientProxy;
import com.selvitec.arcana.render.entity.RenderAOEArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderArcanaBolt;
import com.selvitec.arcana.render.entity.RenderAuthorityArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderBeamProjectileEntity;
import com.selvitec.arcana.render.entity.RenderFaeEntity;
import com.selvitec.arcana.render.entity.RenderGateChainEntity;
import com.selvitec.arcana.render.entity.RenderGunBeamProjectile;
import com.selvitec.arcana.render.entity.RenderGunEntity;
import com.selvitec.arcana.render.entity.RenderHexBoltEntity;
import com.selvitec.arcana.render.entity.RenderIsleSpireEntity;
import com.selvitec.arcana.render.entity.RenderLightDownpourBeamEntity;
import com.selvitec.arcana.render.entity.RenderLightDownpourEntity;
import com.selvitec.arcana.render.entity.RenderLightningEntity;
import com.selvitec.arcana.render.entity.RenderMistmotherBallEntity;
import com.selvitec.arcana.render.entity.RenderMysticStaffArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderMysticStaffBeamArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderPlaywrightEntity;
import com.selvitec.arcana.render.entity.RenderRadiantBrandSmiteEntity;
import com.selvitec.arcana.render.entity.RenderReplicaTeleportEntity;
import com.selvitec.arcana.render.entity.RenderSevenfoldBloomArcaneCircleEntity;
import com.selvitec.arcana.render.entity.RenderSmiteEntity;
import com.selvitec.arcana.render.entity.RenderSpatialDisorientationArcaneCircleEntity;
import com.selvitec.arcana.render.item.MagicalItemRender;
import com.selvitec.arcana.render.particle.ParticleFog;
import com.selvitec.arcana.render.particle.ParticleLightning;
import com.selvitec.arcana.render.particle.ParticleMagic;
import com.selvitec.arcana.render.particle.ParticleSmokeRing;
import com.selvitec.arcana.render.particle.ParticleSphere;
import com.selvitec.arcana.render.particle.ParticleSphereExplosion;
import com.selvitec.arcana.render.shader.FogShaderInstance;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class RenderUtils {

    public static final Identifier arcane_circle = Identifier.fromNamespaceAndPath("selvitec", "textures/block/arcane_circle_casting.png");

    /**
     * Rune strip texture used by every ring overload that does not take its own texture. It is
     * passed to ArcaneCircleRenderType together with a ring index.
     */
    public static final Identifier runes = Identifier.fromNamespaceAndPath("selvitec", "textures/block/runes.png");
    /**
     * Texture that both self-typing renderSphere overloads pass to createSphereRenderType with
     * index 0.
     */
    public static final Identifier beam = Identifier.fromNamespaceAndPath("selvitec", "textures/block/white.png");


    public static final Identifier black = Identifier.fromNamespaceAndPath("selvitec", "textures/block/black.png");

    /**
     * Builds the rotation quaternion for angle w about the axis (x, y, z). When b is true, w is
     * given in degrees and is converted to radians first. The axis is not normalised here, so the
     * result is a unit quaternion only when the axis is a unit vector. Example: axis (0, 1, 0), w
     * = 180 with b = true gives w = π, so qy = sin(π/2) = 1 and qw = cos(π/2) = 0, which is the
     * quaternion (0, 1, 0, 0).
     */
    public static Quaternionf getQuaternion(float x, float y, float z, float w, boolean b){
        if(b){
            w *= Mth.DEG_TO_RAD;
        }

        float qx = x * org.joml.Math.sin(w / 2);
        float qy = y * org.joml.Math.sin(w / 2);
        float qz = z * org.joml.Math.sin(w / 2);
        float qw = org.joml.Math.cos(w / 2);
        return new Quaternionf(qx, qy, qz, qw);
    }

    /**
     * Same as the float overload, with the axis read from the vector's components.
     */
    public static Quaternionf getQuaternion(Vector3f v, float w, boolean b){
        return getQuaternion(v.x, v.y, v.z, w, b);
    }

    /**
     * The angle comes first here and the axis after it, the reverse of getQuaternion. The angle is
     * always in degrees. The rotation is applied to the top pose of the stack, so it affects
     * everything drawn afterwards until that pose is popped.
     */
    public static void rotateQ(float w, float x, float y, float z, PoseStack matrix){
        matrix.rotate(getQuaternion(x, y, z, w, true));
    }

    /**
     * Ring whose rune render type, keyed by the scope name and ring_index, is wrapped in the cull
     * layer before drawing. The type is returned so the caller can end its batch.
     */
    public static RenderType renderRingCull(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, int ring_index){

        var type = ArcaneCircleRenderType.wrapCullLayer(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                        "render_utils_ring_cull", runes, ring_index));

        return renderRing(matrix, buffer, cy,flatness, radius, height, num_segments, lx, ly, r, g, b, a, type);
    }


    /**
     * Item-display variant of the ring. ShaderIntegration.shaderify adapts the rune type to the
     * given display context before the shared ring routine draws with it.
     */
    public static RenderType renderRing(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, int ring_index, ItemDisplayContext transform){

        var type = ShaderIntegration.shaderify(
                ArcaneCircleRenderType.createScopedRunesRenderType(
                "render_utils_ring_item",
                runes, ring_index
        ), transform);

        return renderRing(matrix, buffer, cy,flatness, radius, height, num_segments, lx, ly, r, g, b, a, type);
    }


    /**
     * Item-display sphere. The sphere type is shaderified for the display context and then wrapped
     * in the cull layer. That wrapped type is used for drawing and is also returned, so the caller
     * flushes the same type that was filled.
     */
    public static RenderType renderSphere(PoseStack matrix, MultiBufferSource buf, float radius, int gradation, int lx, int ly, float r, float g, float b, float a, ItemDisplayContext transform){
        var type = ArcaneCircleRenderType.wrapCullLayer(ShaderIntegration.shaderify(
                ArcaneCircleRenderType.createSphereRenderType(beam, 0),transform
        ));
        renderSphere(matrix, buf, radius, gradation, lx, ly, r, g, b, a, type);
        return type;
    }

    /**
     * Plain ring with the default rune texture and no cull or shader wrapping.
     */
    public static RenderType renderRing(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, int ring_index){

        var type = ArcaneCircleRenderType.createScopedRunesRenderType(
                "render_utils_ring",
                runes, ring_index
        );

        return renderRing(matrix, buffer, cy,flatness, radius, height, num_segments, lx, ly, r, g, b, a, type);
    }



    /**
     * Ring using a caller-supplied texture in place of the default runes. It gets its own scope
     * name so it does not share a render type with the default ring.
     */
    public static RenderType renderRing(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, int ring_index, Identifier loc){

        var type = ArcaneCircleRenderType.createScopedRunesRenderType(
                "render_utils_ring_texture",
                loc,
                ring_index
        );

        return renderRing(matrix, buffer, cy,flatness, radius, height, num_segments, lx, ly, r, g, b, a, type);
    }


    /**
     * Full sphere drawn with the plain sphere render type. The type is returned for batch ending.
     */
    public static RenderType renderSphere(PoseStack matrix, MultiBufferSource buf, float radius, int gradation, int lx, int ly, float r, float g, float b, float a){

        var type = ArcaneCircleRenderType.createSphereRenderType(beam, 0);

        renderSphere(matrix, buf, radius, gradation, lx, ly, r, g, b, a, type);
        return type;
    }
    /**
     * Ring without the degenerate start and end vertices, so it may join onto geometry already in
     * the same buffer.
     */
    public static RenderType renderRing(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, RenderType type){
        return renderRing(matrix, buffer, cy, flatness, radius, height, num_segments, lx, ly, r, g, b, a, type, false);
    }

    /**
     * Draws a closed band of num_segments quads. The inner edge is a circle of the given radius at
     * height cy. The outer edge lies at distance p = radius + height·cos(flatness) and is lowered
     * by q = height·sin(flatness), with flatness converted through EffectUtil.toRad. Example:
     * flatness 0 gives q = 0 and p = radius + height, a flat annulus; flatness 90 gives q ≈ height
     * and p ≈ radius, a vertical band hanging below cy. num_segments must be positive: zero makes
     * theta infinite, and 0·∞ at i = 0 is NaN.
     */
    public static RenderType renderRing(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, RenderType type, boolean isolateStrip){

        matrix.pushPose();

        // The matrix is read once after the push, and every vertex of this ring is transformed by
        // it.
        Matrix4f positionMatrix = matrix.last().pose();
        VertexConsumer bb = buffer.getBuffer(type);
        // 6.2831852 approximates 2π, so the last iteration (i = num_segments) lands back on the
        // start angle and closes the ring.
        double theta = 6.2831852 / num_segments;
        double q = height * Math.sin(EffectUtil.toRad(flatness));
        double p = radius + height * Math.cos(EffectUtil.toRad(flatness));
        double x = 0;
        double y = 0;
        double z = 0;
        double xb = 0;
        double yb = 0;
        double zb = 0;

        // squeeze sets how many times the texture repeats around the ring: u advances
        // squeeze/(num_segments + 1) per step.
        float squeeze = 3f;
        float texx = 0;
        for(int i = 0; i < (num_segments + 1); i++){

            // Example: with num_segments = 11 the step is 3/12 = 0.25, so u runs 0.25, 0.5, 0.75
            // and then hits 1.0 at i = 3. That triggers the wrap below, which re-emits the i = 2
            // pair at u = 0 and restarts u at 0.25.
            texx += (squeeze)* 1f/(num_segments + 1);
            // The re-emitted pair uses the previous step's positions, so the next quad samples
            // from u = 0 instead of sweeping back from near 1. If num_segments + 1 ≤ 3, the step
            // is already ≥ 1 at i = 0, and the pair is emitted at the initial origin coordinates.
            if(texx >= 1f){// duplicate vertices where the texture wraps
                texx = (squeeze)* 1f/(num_segments + 1);
                bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
                bb.addVertex(positionMatrix, (float) xb, (float) yb, (float) zb).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
            }

            // Angle of this column. x = -r·sin and z = r·cos place angle 0 on +z and move toward
            // -x as the angle grows.
            double tt = i * theta;
            x = -radius * Math.sin(tt);
            y = cy;
            z = radius * Math.cos(tt);

            xb = -p * Math.sin(tt);
            yb = cy - q;
            zb = p * Math.cos(tt);

            // Doubling the first inner vertex, and repeating the last outer vertex after the loop,
            // is the usual degenerate-vertex way of keeping consecutive strips in one buffer from
            // joining. With isolation on, the first inner vertex is written three times in total.
            if(isolateStrip){
                if(i == 0){
                    bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(texx, 0).setUv2(lx, ly);
                    bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(texx, 0).setUv2(lx, ly);
                }
            }

            bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(texx, 0).setUv2(lx, ly);
            bb.addVertex(positionMatrix, (float) xb, (float) yb, (float) zb).setColor(r, g, b, a).setUv(texx, 1).setUv2(lx, ly);
        }

        // Repeats the final outer vertex to close off the isolated strip. texx still holds the
        // last column's u.
        if(isolateStrip){
            bb.addVertex(positionMatrix, (float) xb, (float) yb, (float) zb).setColor(r, g, b, a).setUv(texx, 1).setUv2(lx, ly);
        }

        matrix.popPose();
        return type;
    }


    public static void translateBasic(double x, double y, double z, PoseStack matrix){
        Minecraft.getInstance().gameRenderer.mainCamera();
    }


    public static void bindTexture(Identifier location){
    }

    /**
     * Only empty stacks are filtered here. The item state must already be prepared for this stack,
     * because only the state's layers are drawn. The push/pop keeps any pose changes made while
     * drawing out of the caller's stack.
     */
    public static void renderClippedItem(ItemStack itemStackIn, ItemStackRenderState itemState, ItemDisplayContext transformTypeIn, boolean leftHand, PoseStack matrixStackIn, Matrix4f clipMatrix, MultiBufferSource bufferIn, SubmitNodeCollector submitNodeCollector, int combinedLightIn, int combinedOverlayIn, float progress, double x, double y, double z, double yaw, double pitch, double size, boolean doClip) {
        if (!itemStackIn.isEmpty()) {
            matrixStackIn.pushPose();
            renderPreparedItemState(itemState, matrixStackIn, clipMatrix, bufferIn, submitNodeCollector, combinedLightIn, combinedOverlayIn, progress, x, y, z, yaw, pitch, size, doClip);

            matrixStackIn.popPose();
        }
    }

    /**
     * Walks the state's layers through mixin accessors. Only the first activeLayerCount array
     * entries are read, because the layer array can hold more slots than are in use. Each layer
     * takes one of two paths: layers with a special renderer submit through a clip-wrapping
     * collector, and plain quad layers are drawn directly with clip-wrapped render types.
     */
    private static void renderPreparedItemState(ItemStackRenderState itemState, PoseStack matrixStackIn, Matrix4f clipMatrix, MultiBufferSource bufferIn, SubmitNodeCollector submitNodeCollector, int combinedLightIn, int combinedOverlayIn, float progress, double x, double y, double z, double yaw, double pitch, double size, boolean doClip) {
        AccessorItemStackRenderState stateAccessor = (AccessorItemStackRenderState) (Object) itemState;
        ItemStackRenderState.LayerRenderState[] layers = stateAccessor.arcana$getLayers();

        for (int i = 0; i < stateAccessor.arcana$getActiveLayerCount(); i++) {
            ItemStackRenderState.LayerRenderState layer = layers[i];
            AccessorItemStackRenderStateLayer layerAccessor = (AccessorItemStackRenderStateLayer) (Object) layer;

            if (layerAccessor.arcana$getSpecialRenderer() != null) {
                // Special-renderer layers submit their own geometry; a ClipSubmitNodeCollector
                // in front of them wraps the RenderTypes they use with the clip shader.
                PoseStack clipStack = new PoseStack();
                // The pose is copied into a fresh stack, so the layer transform applied next does
                // not alter the caller's matrixStackIn.
                clipStack.last().set(matrixStackIn.last().copy());
                layerAccessor.arcana$applyTransform(clipStack.last());

                // Every render type the special renderer submits through this collector is wrapped
                // with the clip parameters. When doClip is false, those parameters are still
                // passed along to the wrapper.
                SubmitNodeCollector clippedCollector = ClipSubmitNodeCollector.wrap(
                        submitNodeCollector, doClip, pitch, yaw, x, y, z, progress, size, clipMatrix);

                layerAccessor.arcana$submit(matrixStackIn, clippedCollector, combinedLightIn, combinedOverlayIn, 0);
            } else {
                // Quad layers get their own stack carrying a copy of the caller's pose plus the
                // layer transform. The caller's stack is left as it was.
                PoseStack layerStack = new PoseStack();
                layerStack.last().set(matrixStackIn.last().copy());
                layerAccessor.arcana$applyTransform(layerStack.last());
                // Layers without tint data use the shared EMPTY_TINTS array. getLayerColorSafe
                // then falls back to white for any tinted quad.
                int[] tintLayers = layerAccessor.arcana$getTintLayers() != null
                        ? layerAccessor.arcana$getTintLayers().toIntArray()
                        : ItemStackRenderState.LayerRenderState.EMPTY_TINTS;
                // The pose is copied again before being handed over, so the quad writer gets a
                // snapshot of the layer pose.
                renderPreparedLayer(layerAccessor.arcana$getQuads().all(), tintLayers, layerStack.last().copy(), bufferIn, combinedLightIn, combinedOverlayIn, progress, x, y, z, yaw, pitch, size, doClip, clipMatrix);
            }
        }
    }

    /**
     * Draws the texture stretched one-to-one over an x-by-y rectangle at (xoffset, yoffset), with
     * every float rounded to whole GUI pixels. The colour channels are expected in 0–255 and are
     * divided by 255, while alpha is clamped to 0–1 and used as is. Example: r1 = 255, g1 = 128,
     * a1 = 1.5 gives red 1.0, green ≈ 0.5 and alpha 1.0.
     */
    public static void renderFSQ(GuiGraphicsExtractor graphics, Identifier texture, float r1, float g1, float b1, float a1, float xoffset, float yoffset, float x, float y, float z) {
        int color = ARGB.colorFromFloat(
                Math.max(0f, Math.min(1f, a1)),
                r1 / 255f,
                g1 / 255f,
                b1 / 255f
        );

        // The region width and height and the texture width and height are all x and y, so UV (0,
        // 0) to (x, y) covers the whole texture exactly once.
        graphics.blit(
                RenderPipelines.GUI_TEXTURED,
                texture,
                Math.round(xoffset),
                Math.round(yoffset),
                0.0F,
                0.0F,
                Math.round(x),
                Math.round(y),
                Math.round(x),
                Math.round(y),
                Math.round(x),
                Math.round(y),
                color
        );
    }

    /**
     * Parses the identifier from its string form and forwards it. The integer colour channels
     * widen to float for renderFSQ, which still expects them in 0–255.
     */
    public static void renderTextureOverlay(GuiGraphicsExtractor graphics, String loc, int r, int g, int b, float a, float xoffset, float yoffset, float x, float y, float z){
        Identifier rl = Identifier.parse(loc);
        renderFSQ(graphics, rl, r, g, b, a, xoffset, yoffset, x, y, z);
    }

    /**
     * Returns 0 for most of each repeating interval and ramps linearly toward maxAlpha over its
     * last fadeTicks ticks. Example: interval 100, fadeTicks 20, maxAlpha 0.8 and duration 290
     * give large = 90 > 80, so alpha = (90 − 80)/20·0.8 = 0.4. Because the comparison is strict,
     * large = 80 gives 0, and the top value at large = 99 is 0.76, so maxAlpha itself is never
     * returned.
     */
    public static float calculateOverlayFade(int duration, int interval, int fadeTicks, float maxAlpha) {
        // interval must not be zero, or the modulo throws. A negative duration gives a negative
        // remainder, and the result is then 0.
        int large = duration % interval;

        float intervalF = interval;
        float fadeTicksF = fadeTicks;
        float alpha = 0f;

        // With fadeTicks = 0 this test can never pass, since large is at most interval − 1, so the
        // division below never sees a zero divisor.
        if(large > (interval - fadeTicks)){
            alpha = large - (intervalF - fadeTicksF);
            alpha = alpha / fadeTicksF;
            // shift the last fadeTicks of the interval to start at 0, normalize, then scale to maxAlpha
            alpha = alpha * maxAlpha;
        }

        return alpha;
    }

    /**
     * Groups the quads by their item render type so each type's buffer is fetched once. The
     * LinkedHashMap keeps groups in first-seen order, so the draw order follows the quad list.
     * Each type is wrapped with the clip parameters before its buffer is requested.
     */
    private static void renderPreparedLayer(List<BakedQuad> quads, int[] tintLayers, PoseStack.Pose pose, MultiBufferSource bufferIn, int combinedLightIn, int combinedOverlayIn, float progress, double x, double y, double z, double yaw, double pitch, double size, boolean doClip, Matrix4f clipMatrix) {
        Map<RenderType, List<BakedQuad>> grouped = new LinkedHashMap<>();
        for (BakedQuad quad : quads) {
            // The lambda parameter is ignored because every new group starts as an empty list.
            grouped.computeIfAbsent(quad.materialInfo().itemRenderType(), ignored -> new ArrayList<>()).add(quad);
        }

        for (Map.Entry<RenderType, List<BakedQuad>> entry : grouped.entrySet()) {
            RenderType type = ArcaneCircleRenderType.wrapClipLayer(
                    entry.getKey(), doClip, pitch, yaw,
                    x, y, z, progress, size, clipMatrix);

            VertexConsumer consumer = bufferIn.getBuffer(type);
            // A single QuadInstance is reused for the whole group. Light and overlay are set once
            // here, and only the colour changes from quad to quad.
            QuadInstance quadInstance = new QuadInstance();
            quadInstance.setLightCoords(combinedLightIn);
            quadInstance.setOverlayCoords(combinedOverlayIn);
            for (BakedQuad quad : entry.getValue()) {
                // Tint is resolved per quad, because quads in one render type can use different
                // tint indices or none.
                quadInstance.setColor(getLayerColorSafe(tintLayers, quad.materialInfo()));
                consumer.putBakedQuad(pose, quad, quadInstance);
            }
        }
    }

    /**
     * Returns the tint colour for a tinted quad whose index falls inside the array. Untinted
     * quads, negative indices and indices past the end all get opaque white, 0xFFFFFFFF. Example:
     * tintLayers of length 1 and tintIndex 2 give white instead of an out-of-bounds read.
     */
    private static int getLayerColorSafe(int[] tintLayers, BakedQuad.MaterialInfo material) {
        if (material.isTinted()) {
            int tintIndex = material.tintIndex();
            if (tintIndex >= 0 && tintIndex < tintLayers.length) {
                return tintLayers[tintIndex];
            }
        }
        return 0xFFFFFFFF;
    }

    /**
     * Partial sphere without degenerate strip isolation.
     */
    public static void renderSphere(PoseStack matrix, MultiBufferSource buf, float radius, int gradation, int lx, int ly, float r, float g, float b, float a, RenderType type, float percentage){
        renderSphere(matrix, buf, radius, gradation, lx, ly, r, g, b, a, type, percentage, false);
    }

    /**
     * Builds the sphere as latitude bands. alpha is the polar angle, from 0 to π in steps of
     * π/gradation, with the poles on the z axis. beta is the azimuth, running up to about
     * 2π·percentage. Each beta column emits one vertex on the band's upper edge (alpha) and one on
     * its lower edge (alpha + step). Example: gradation 4 gives steps of π/4, about four bands,
     * and nine columns per full band, so 18 vertices each. Every vertex uses UV (0, 1), so the
     * texture is sampled at one point and the vertex colour sets the look.
     */
    public static void renderSphere(PoseStack matrix, MultiBufferSource buf, float radius, int gradation, int lx, int ly, float r, float g, float b, float a, RenderType type, float percentage, boolean isolateStrip){
        float PI = 3.141592f;
        VertexConsumer bb = buf.getBuffer(type);
        Matrix4f m = matrix.last().pose();

        // The bound and the step both accumulate in float, so the band count is gradation give or
        // take rounding at the last step.
        for(float alpha = 0; alpha < PI; alpha += PI / gradation){
            float lastX = 0;
            float lastY = 0;
            float lastZ = 0;
            boolean first = true;

            // 6.3146 is slightly above 2π. This lets the column at beta ≈ 2π pass the test when
            // percentage is 1 and close the band. percentage 0.5 stops near π and draws half of
            // each band; percentage ≤ 0 draws no columns.
            for(float beta = 0; beta < 6.31459997177124 * percentage; beta+= PI / gradation){
                float x = (float) (radius * Math.cos(beta) * Math.sin(alpha));
                float y = (float) (radius * Math.sin(beta) * Math.sin(alpha));
                float z = (float) ( radius * Math.cos(alpha));

                // With isolation on, the first vertex of each band is doubled so the band's strip
                // does not join the previous band.
                if(isolateStrip && first){
                    bb.addVertex(
                            m, x, y, z
                    ).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
                    bb.addVertex(
                            m, x, y, z
                    ).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
                    first = false;
                }

                bb.addVertex(
                        m, x, y, z
                ).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);


                // Second vertex of the column, one step further in alpha, on the band's lower
                // edge.
                x = (float) (radius * Math.cos(beta) * Math.sin(alpha + PI / gradation));
                y = (float) (radius * Math.sin(beta) * Math.sin(alpha + PI / gradation));
                z = (float) ( radius * Math.cos(alpha + PI / gradation));
                bb.addVertex(
                        m, x, y, z
                ).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);

                // Only used for the closing repeat below.
                lastX = x;
                lastY = y;
                lastZ = z;
            }

            // The !first guard skips the closing vertex for bands that emitted no columns, which
            // happens when percentage is not positive.
            if(isolateStrip && !first){
                bb.addVertex(
                        m, lastX, lastY, lastZ
                ).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
            }
        }
    }

    /**
     * Full sphere (percentage 1) without isolation.
     */
    public static void renderSphere(PoseStack matrix, MultiBufferSource buf, float radius, int gradation, int lx, int ly, float r, float g, float b, float a, RenderType type){
        renderSphere(matrix, buf, radius, gradation, lx, ly, r, g, b, a, type, 1);
    }

    /**
     * Draws every nearby mod entity whose renderer is invoked by hand. Range is measured from re,
     * not from the camera. Each entity is tested against every type below independently, with no
     * else, so an entity matching several types would be drawn once per match. Offsets passed on
     * are interpolated position minus camera position. Example: xo = 10, x = 12 and partialTicks
     * 0.25 give 10.5 before the camera is subtracted.
     */
    public static void entityRenders(Entity re, PoseStack matrix, float partialTicks){
        // Fae are drawn only when the viewer has the fay-sight buff or the fae itself has
        // REVERTED, so the buff is checked once before the loop.
        boolean hasEyes = false;
        if(re instanceof LivingEntity){
            if(EffectUtil.hasBuff((LivingEntity) re, ModEffects.FAY_SIGHT_EYES.getDelegate())){
                hasEyes = true;
            }
        }

        // Camera position used to turn world positions into camera-relative offsets for every
        // renderer below.
        Vec3 proj = Minecraft.getInstance().gameRenderer.mainCamera().position();
        double camX = proj.x;
        double camY = proj.y;
        double camZ = proj.z;

        HashSet<Entity> entities = ClientProxy.getAllEntities(Minecraft.getInstance().level);
        // A null or empty entity set draws nothing, including the gun beam batch flush.
        if (entities != null && entities.size() > 0 ){
            // Set inside the loop so the gun beam batch is ended once, after all beams have been
            // queued.
            boolean renderedGunBeam = false;
            for (Entity entity : entities){

                if(entity instanceof FaeEntity){
                    // 3600 is 60 squared. The other limits are 16384 (128 squared) and 4096 (64
                    // squared), all compared against squared distance.
                    if(entity.distanceToSqr(re) < 3600){
                        if(hasEyes || EffectUtil.hasBuff((FaeEntity) entity, ModEffects.REVERTED.getDelegate())){
                            // Fae interpolate from xOld/yOld/zOld, whereas most types below use
                            // xo/yo/zo.
                            double interpX = entity.xOld + (entity.getX() - entity.xOld) * partialTicks;
                            double interpY = entity.yOld + (entity.getY() - entity.yOld) * partialTicks;
                            double interpZ = entity.zOld + (entity.getZ() - entity.zOld) * partialTicks;
                            // The push/pop keeps anything the fae renderer does to the stack out
                            // of later entities.
                            matrix.pushPose();
                            RenderFaeEntity.render((FaeEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                            matrix.popPose();
                        }
                    }
                }

                if (entity instanceof MysticStaffArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        MysticStaffArcaneCircleEntity beam = (MysticStaffArcaneCircleEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderMysticStaffArcaneCircleEntity.renderCircle((MysticStaffArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if (entity instanceof MysticStaffBeamArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        MysticStaffBeamArcaneCircleEntity beam = (MysticStaffBeamArcaneCircleEntity) entity;
                        // This type keeps its own previous-position fields (prevx/prevy/prevz) and
                        // interpolates from those.
                        double interpX = beam.prevx + (beam.getX() - beam.prevx) * partialTicks;
                        double interpY = beam.prevy + (beam.getY() - beam.prevy) * partialTicks;
                        double interpZ = beam.prevz + (beam.getZ() - beam.prevz) * partialTicks;

                        RenderMysticStaffBeamArcaneCircleEntity.renderBeam((MysticStaffBeamArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);

                    }
                }

                if (entity instanceof GateChainEntity){
                    // Gate chains use the shorter 64-block limit, as do hex bolts.
                    if (entity.distanceToSqr(re) < 4096) {

                        GateChainEntity beam = (GateChainEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderGateChainEntity.renderCircle((GateChainEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);

                    }
                }

                if(entity instanceof SmiteEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        SmiteEntity beam = (SmiteEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderSmiteEntity.renderSmite((SmiteEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof MistmotherBallEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        MistmotherBallEntity beam = (MistmotherBallEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderMistmotherBallEntity.renderMistmotherBall((MistmotherBallEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof AuthorityArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        AuthorityArcaneCircleEntity beam = (AuthorityArcaneCircleEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderAuthorityArcaneCircleEntity.renderAuthority((AuthorityArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof SevenfoldBloomArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        SevenfoldBloomArcaneCircleEntity beam = (SevenfoldBloomArcaneCircleEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderSevenfoldBloomArcaneCircleEntity.renderSevenfoldBloom((SevenfoldBloomArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof ReplicaTeleportArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        ReplicaTeleportArcaneCircleEntity beam = (ReplicaTeleportArcaneCircleEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderReplicaTeleportEntity.renderReplica((ReplicaTeleportArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof HexBoltEntity){
                    if (entity.distanceToSqr(re) < 4096) {

                        HexBoltEntity beam = (HexBoltEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderHexBoltEntity.renderHexBolt((HexBoltEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof LightDownpourEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        LightDownpourEntity beam = (LightDownpourEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderLightDownpourEntity.renderLightDownpour((LightDownpourEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof LightDownpourBeamEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        LightDownpourBeamEntity beam = (LightDownpourBeamEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderLightDownpourBeamEntity.renderLightDownpourBeam((LightDownpourBeamEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof LightningEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        LightningEntity beam = (LightningEntity) entity;
                        // Lightning entities interpolate from prev_x/prev_y/prev_z instead of xo.
                        double interpX = beam.prev_x + (beam.getX() - beam.prev_x) * partialTicks;
                        double interpY = beam.prev_y + (beam.getY() - beam.prev_y) * partialTicks;
                        double interpZ = beam.prev_z + (beam.getZ() - beam.prev_z) * partialTicks;

                        RenderLightningEntity.renderLightning((LightningEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                // Unlike the others, the bolt receives its offset as a pose translation rather
                // than as arguments. The push/pop stops that translation from reaching later
                // entities. The bolt draws into the shared ArcanaRenderBuffers source.
                if (entity instanceof ArcanaLightningBoltEntity bolt) {
                    if (entity.distanceToSqr(re) < 16384) {
                        double interpX = bolt.xo + (bolt.getX() - bolt.xo) * partialTicks;
                        double interpY = bolt.yo + (bolt.getY() - bolt.yo) * partialTicks;
                        double interpZ = bolt.zo + (bolt.getZ() - bolt.zo) * partialTicks;
                        matrix.pushPose();
                        matrix.translate(interpX - camX, interpY - camY, interpZ - camZ);
                        RenderArcanaBolt.renderBolt(bolt, partialTicks, matrix, ArcanaRenderBuffers.bufferSource());
                        matrix.popPose();
                    }
                }

                if(entity instanceof SpatialDisorientationArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        SpatialDisorientationArcaneCircleEntity beam = (SpatialDisorientationArcaneCircleEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderSpatialDisorientationArcaneCircleEntity.renderSpatial((SpatialDisorientationArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof BeamProjectileEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        BeamProjectileEntity beam = (BeamProjectileEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderBeamProjectileEntity.renderBeamProjectile((BeamProjectileEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof MysticStaffAOEArcaneCircleEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        MysticStaffAOEArcaneCircleEntity beam = (MysticStaffAOEArcaneCircleEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderAOEArcaneCircleEntity.renderAOECircle((MysticStaffAOEArcaneCircleEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof IsleSpireEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        IsleSpireEntity beam = (IsleSpireEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderIsleSpireEntity.renderIsleSpire((IsleSpireEntity) entity, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof GunEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        GunEntity beam = (GunEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderGunEntity.renderGun(beam, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                    }
                }

                if(entity instanceof GunBeamProjectileEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        GunBeamProjectileEntity beam = (GunBeamProjectileEntity) entity;
                        double interpX = beam.xo + (beam.getX() - beam.xo) * partialTicks;
                        double interpY = beam.yo + (beam.getY() - beam.yo) * partialTicks;
                        double interpZ = beam.zo + (beam.getZ() - beam.zo) * partialTicks;

                        RenderGunBeamProjectile.renderGunBeam(beam, interpX - camX, interpY - camY, interpZ - camZ, matrix, partialTicks);
                        // Only marks that a beam was queued; the flush happens after the loop.
                        renderedGunBeam = true;
                    }
                }

                if(entity instanceof PlaywrightEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        PlaywrightEntity w = (PlaywrightEntity) entity;
                        double interpX = w.xo + (w.getX() - w.xo) * partialTicks;
                        double interpY = w.yo + (w.getY() - w.yo) * partialTicks;
                        double interpZ = w.zo + (w.getZ() - w.zo) * partialTicks;

                        // Yaw is interpolated through Utils.yawPartial from the previous and
                        // current yaw, and passed to the renderer along with the position.
                        float m = Utils.yawPartial(w.yRotO, w.yRot, partialTicks);

                        RenderPlaywrightEntity.renderPlaywright(w, interpX - camX, interpY - camY, interpZ - camZ, m, matrix, partialTicks);
                    }
                }

                if(entity instanceof RadiantBrandSmiteEntity){
                    if (entity.distanceToSqr(re) < 16384) {

                        RadiantBrandSmiteEntity e = (RadiantBrandSmiteEntity) entity;
                        double interpX = e.xo + (e.getX() - e.xo) * partialTicks;
                        double interpY = e.yo + (e.getY() - e.yo) * partialTicks;
                        double interpZ = e.zo + (e.getZ() - e.zo) * partialTicks;

                        // Same yaw handling as the Playwright entity above.
                        float m = Utils.yawPartial(e.yRotO, e.yRot, partialTicks);

                        RenderRadiantBrandSmiteEntity.renderRadiantBrandSmite(e, interpX - camX, interpY - camY, interpZ - camZ, m, matrix, partialTicks);
                    }
                }
            }

            // Ends the gun beam batch once for all beams drawn this frame, and only when at least
            // one was in range.
            if (renderedGunBeam) {
                RenderGunBeamProjectile.endGunBeamBatch(ArcanaRenderBuffers.bufferSource());
            }
        }
    }

    /**
     * Draws the particles that ClientProxy collects from the particle engine. It makes two passes,
     * ending batches between them, and finishes with sorted fog. The order is fixed: lightning,
     * magic, spheres and explosions first, then the magic batches are ended, then smoke rings and
     * their batch end, and fog last.
     */
    public static void particleRenders(Entity re, PoseStack matrix, float partialTicks){
        Vec3 proj = Minecraft.getInstance().gameRenderer.mainCamera().position();
        double camX = proj.x;
        double camY = proj.y;
        double camZ = proj.z;

        HashSet<Particle> particles = ClientProxy.getNoRenderParticles(Minecraft.getInstance().particleEngine);
        List<ParticleFog> orderedFog = new ArrayList<>();
        Set<RenderType> batchedMagicTypes = new HashSet<>();
        // Set on every call before any particle is drawn. The fog shader reads this shared static
        // flag.
        FogShaderInstance.doDepth = true;

        // With no particles, orderedFog stays empty, and the sort and fog loop below do nothing.
        if (particles != null && particles.size() > 0 ){
            for (var particle : particles){
                if(particle instanceof ParticleLightning){
                    ParticleLightning.renderLightningParticle((ParticleLightning) particle, camX, camY, camZ, matrix, partialTicks);
                }

                if(particle instanceof ParticleFog){
                    // Fog is only collected here. It is drawn after everything else, in distance
                    // order.
                    orderedFog.add((ParticleFog) particle);
                }

                if(particle instanceof ParticleMagic){
                    // renderMagic may return null. The distinct non-null types are kept in a set
                    // so each batch is ended exactly once.
                    RenderType batchedMagicType = ParticleMagic.renderMagic((ParticleMagic) particle, camX, camY, camZ, matrix, partialTicks);
                    if (batchedMagicType != null) {
                        batchedMagicTypes.add(batchedMagicType);
                    }
                }

                if(particle instanceof ParticleSphere){
                    ParticleSphere.renderParticleSphere((ParticleSphere) particle, camX, camY, camZ, matrix, partialTicks);
                }

                if(particle instanceof ParticleSphereExplosion){
                    ParticleSphereExplosion.renderParticleSphereExplosion((ParticleSphereExplosion) particle, camX, camY, camZ, matrix, partialTicks);
                }
            }

            // Magic batches are ended before the smoke ring pass starts, so their geometry is
            // flushed first.
            for (RenderType type : batchedMagicTypes) {
                ArcanaRenderBuffers.bufferSource().endBatch(type);
            }

            // Smoke rings get a separate pass so they are all queued after the magic flush, and
            // RING_TYPE is then ended once.
            boolean renderedSmokeRing = false;
            for (var particle : particles) {
                if (particle instanceof ParticleSmokeRing) {
                    ParticleSmokeRing.renderSmokeRing((ParticleSmokeRing) particle, camX, camY, camZ, matrix, partialTicks);
                    renderedSmokeRing = true;
                }
            }
            if (renderedSmokeRing) {
                ArcanaRenderBuffers.bufferSource().endBatch(ParticleSmokeRing.RING_TYPE);
            }
        }


        // farthest fog from the player first
        orderedFog.sort((fogA,fogB) -> {
            // Distances are measured from the player, not the camera. The comparator needs
            // Minecraft.getInstance().player to be non-null, but it is only called when there are
            // at least two fog particles. Taking fogB's distance as the first operand reverses the
            // usual ascending order.
            var dist1 = new Vec3(fogB.x, fogB.y, fogB.z).subtract(Minecraft.getInstance().player.position()).length();
            var dist2 = new Vec3(fogA.x, fogA.y, fogA.z).subtract(Minecraft.getInstance().player.position()).length();

            return Double.compare(dist1, dist2);
        });

        // Fog particles are drawn one by one in the sorted order.
        for (ParticleFog fog : orderedFog) {
            ParticleFog.renderFog(fog, camX, camY, camZ, matrix, partialTicks);
        }
    }

    /**
     * Delegates to an entity-aware renderer when the item's client extensions provide one. That
     * can be the extensions object itself, or the renderer held by a MagicalItemRender. Any other
     * item draws nothing here. Empty stacks are skipped, and the push/pop keeps the renderer's
     * pose changes out of the caller's stack.
     */
    public static void renderItems(LivingEntity living, ItemStack stack, ItemDisplayContext transformType, boolean applyLeftHandTransform, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!stack.isEmpty()) {
            poseStack.pushPose();

            var extensions = IClientItemExtensions.of(stack);
            if(extensions instanceof IEntityAwareRenderer){
                ((IEntityAwareRenderer) extensions).render(living, stack, transformType, poseStack, bufferSource,packedLight, packedOverlay);
            } else if(extensions instanceof MagicalItemRender
                    && ((MagicalItemRender) extensions).getRenderer() instanceof IEntityAwareRenderer){
                ((IEntityAwareRenderer) ((MagicalItemRender) extensions).getRenderer()).render(living, stack, transformType, poseStack, bufferSource,packedLight, packedOverlay);
            }


            poseStack.popPose();

        }
    }


    /**
     * Stores the flag in the item's SHOULD_RENDER data component, which shouldRender reads back.
     */
    public static void render(ItemStack stack, boolean m){
        stack.set(DataComponents.SHOULD_RENDER_COMPONENT.get(), m);
    }

    /**
     * An absent component means render, so items default to visible. When the component is
     * present, Boolean.TRUE.equals treats a null value as false.
     */
    public static boolean shouldRender(ItemStack stack){
        return stack.has(DataComponents.SHOULD_RENDER_COMPONENT.get()) ? Boolean.TRUE.equals(stack.get(DataComponents.SHOULD_RENDER_COMPONENT.get())) : true;
    }



    /**
     * Ring variant that tapers and climbs. Over the segments, the inner radius shrinks linearly
     * from radius to innerradius, the band height shrinks from height to 0, and y rises by
     * lengthen per step. Example: num_segments 4, radius 2, innerradius 1, height 1 gives r2 = 2
     * and h2 = 1 at i = 0, r2 = 1.5 and h2 = 0.5 at i = 2, and r2 = 1 and h2 = 0 at i = 4, where
     * both edges meet. texs is the starting u; there is no isolateStrip option.
     */
    public static RenderType renderSpiral(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, RenderType type, float lengthen, float innerradius, float texs){

        matrix.pushPose();

        Matrix4f positionMatrix = matrix.last().pose();
        VertexConsumer bb = buffer.getBuffer(type);
        double theta = 6.2831852 / num_segments;
        double q = height * Math.sin(EffectUtil.toRad(flatness));
        double h2 = height;
        double r2 = radius;
        double p = radius + height * Math.cos(EffectUtil.toRad(flatness));
        double x = 0;
        double y = 0;
        double z = 0;
        double xb = 0;
        double yb = 0;
        double zb = 0;

        float squeeze = 3f;
        float texx = texs;
        double ygrow = cy;

        for(int i = 0; i < (num_segments + 1); i++){
            // The cast applies to the numerator, so the division is done in float rather than
            // integer math.
            r2 = innerradius + (radius - innerradius) * ((float) (num_segments - i)/ (num_segments));
            h2 = height * ((float) (num_segments - i)/ (num_segments));
            p = r2 + h2 * Math.cos(EffectUtil.toRad(flatness));
            q = h2 * Math.sin(EffectUtil.toRad(flatness));

            // texs is added to before the first vertex. If texs is already within one step of 1,
            // the wrap fires at i = 0 and emits the duplicate pair at the initial origin
            // coordinates.
            texx += (squeeze)* 1f/(num_segments + 1);
            if(texx >= 1f){// duplicate vertices where the texture wraps
                // The assignment on the next line overwrites this one, so u restarts at one step,
                // as in renderRing.
                texx = 0;
                texx = (squeeze)* 1f/(num_segments + 1);
                bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(0, 0).setUv2(lx, ly);
                bb.addVertex(positionMatrix, (float) xb, (float) yb, (float) zb).setColor(r, g, b, a).setUv(0, 1).setUv2(lx, ly);
            }

            double tt = i * theta;
            x = -r2 * Math.sin(tt);
            y = ygrow;
            z = r2 * Math.cos(tt);

            xb = -p * Math.sin(tt);
            yb = ygrow - q;
            zb = p * Math.cos(tt);

            bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(texx, 0).setUv2(lx, ly);
            bb.addVertex(positionMatrix, (float) xb, (float) yb, (float) zb).setColor(r, g, b, a).setUv(texx, 1).setUv2(lx, ly);
            // Applied after the pair is written, so the first column sits at cy.
            ygrow += lengthen;
        }

        matrix.popPose();
        return type;
    }

    /**
     * Tapering spiral that also bends. theta = 12π/num_segments, so it makes six full turns. Each
     * step first rotates the pose pushed at the start by -curve_theta degrees about z; these
     * rotations add up from step to step and are discarded by popPose. Example: curve_start 0,
     * curve_end 90, num_segments 30 gives 3° per step. start offsets the first angle in degrees. u
     * advances by a fixed 1/64 per step from texs, with no wrapping.
     */
    public static RenderType renderCurvedSpiral(PoseStack matrix, MultiBufferSource buffer, double cy, float flatness, float radius, float height, int num_segments, int lx, int ly, float r, float g, float b, float a, RenderType type, float lengthen, float innerradius, float texs, float curve_start, float curve_end, int start){

        matrix.pushPose();

        Matrix4f positionMatrix = matrix.last().pose();
        VertexConsumer bb = buffer.getBuffer(type);
        double pi = 3.1415926;
        double theta = 12* pi / num_segments;
        double curve_theta = (curve_end - (curve_start)) / num_segments;
        double q = height * Math.sin(EffectUtil.toRad(flatness));
        double h2 = height;
        double r2 = radius;
        double p = radius + height * Math.cos(EffectUtil.toRad(flatness));
        double x = 0;
        double y = 0;
        double z = 0;
        double xb = 0;
        double yb = 0;
        double zb = 0;

        float seg_per_tex = (1f/64);

        // The counter is a float so the taper ratios below divide in float. i takes whole values
        // from 0 through num_segments.
        for(float i = 0f; i < (num_segments + 1); i += 1f){
            // Applied before the vertices, so even the first column is bent by one step.
            rotateQ((float) -(curve_theta), 0, 0, 1, matrix);

            r2 = innerradius + (radius - innerradius) * ((num_segments - i)/ (num_segments));
            h2 = height * ((num_segments - i)/ (num_segments));
            p = r2 + h2 * Math.cos(EffectUtil.toRad(flatness));
            q = h2 * Math.sin(EffectUtil.toRad(flatness));

            // Position along the spiral axis for this column, cy plus i steps of lengthen.
            double ygrow = cy + i * (lengthen);
            float texx = texs + (i)* seg_per_tex;

            double tt = EffectUtil.toRad(start) + i * theta;
            x = -(r2) * Math.sin(tt);
            y = ygrow;
            z = (r2) * Math.cos(tt);

            xb = -p * Math.sin(tt);
            yb = ygrow - q;
            zb = p * Math.cos(tt);


            bb.addVertex(positionMatrix, (float) x, (float) y, (float) z).setColor(r, g, b, a).setUv(texx, 0).setUv2(lx, ly);
            bb.addVertex(positionMatrix, (float) xb, (float) yb, (float) zb).setColor(r, g, b, a).setUv(texx, 1).setUv2(lx, ly);
        }

        matrix.popPose();
        return type;
    }



    /**
     * Turns the pose to face the camera entity using its interpolated yaw and pitch, then spins it
     * by r degrees. The first two rotations leave the local y axis along the view direction, so
     * geometry in the local xz plane faces the camera, and the spin about y turns it within that
     * plane. The order matters: the pitch tilt must come after the yaw. If there is no camera
     * entity, the pose is left unchanged.
     */
    public static void billboard(PoseStack m, float r, float partialTicks){
        Entity e = Minecraft.getInstance().getCameraEntity();
        if(e != null){
            float yaw = e.yRotO + (e.getYRot() - e.yRotO) * partialTicks;
            float pitch = e.xRotO + (e.getXRot() - e.xRotO) * partialTicks;

            rotateQ(360 - yaw, 0, 1, 0, m);
            rotateQ(pitch + 90, 1, 0, 0, m);// rotate x
            rotateQ(r, 0, 1, 0, m);
        }
    }

    /**
     * Ends the batch only when the source is a BufferSource. Other MultiBufferSource
     * implementations are left to flush themselves.
     */
    public static void conditionalBatchEnder(RenderType type, MultiBufferSource buf){
        if(buf instanceof MultiBufferSource.BufferSource){
            ((MultiBufferSource.BufferSource) buf).endBatch(type);
        }
    }


    /**
     * This rearranged form equals the standard quadratic Bézier (1−t)²p0 + 2t(1−t)p1 + t²p2. t = 0
     * gives p0, t = 1 gives p2, and t = 0.5 gives 0.25·p0 + 0.5·p1 + 0.25·p2.
     */
    public static Vec3 bezier(double t, Vec3 p0, Vec3 p1, Vec3 p2){
        double m = (1-t) * (1 - t);
        // p1 + (1 - t)^2 * (p0 - p1) + t^2 * (p2 - p1)
        return p1.add(p0.subtract(p1).scale(m)).add(p2.subtract(p1).scale(t * t));
    }

    /**
     * Returns SelvitecArcanaMod.shaders_on unchanged.
     */
    public static boolean turnOffArcanaShaders(){
        return SelvitecArcanaMod.shaders_on;
    }


    /**
     * Writes a position and a colour taken from rgba[0..3], so the array needs at least four
     * entries. The consumer is returned so the caller can chain the remaining attributes, such as
     * UV or light.
     */
    public static VertexConsumer addPoint(VertexConsumer buf, Matrix4f m, double x, double y, double z, float[] rgba){
        return buf.addVertex(m, (float) x, (float) y, (float) z).setColor(rgba[0], rgba[1], rgba[2], rgba[3]);
    }



}

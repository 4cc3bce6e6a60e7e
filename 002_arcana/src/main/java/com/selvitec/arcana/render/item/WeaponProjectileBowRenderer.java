/*
 * Draws a bow item with glowing rune spirals on both limbs and spinning circle quads along the
 * arrow, bending and fading with how far the bow is drawn. Two entry paths feed one drawing
 * routine: extractArgument snapshots the stack, game time, display context, use ticks and progress
 * into a MagicalItemRenderState that submit then draws through a SubmitNodeCollector, while render
 * reads the pull straight from the holding entity and draws into a MultiBufferSource. Both wrap
 * their sink in a RenderBufferWrapper so renderBowEffects, renderCircle and renderSpiral serve
 * either path. Every method pushes and pops the PoseStack in matching pairs, so transforms never
 * leak to the caller.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.client.ItemUseRenderBridge;
import com.selvitec.arcana.integration.ShaderIntegration;
import com.selvitec.arcana.item.spells.projection.WeaponProjectile.WeaponProjectileBow;
import com.selvitec.arcana.platform.client.model.StandaloneModelKey;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.IEntityAwareRenderer;
import com.selvitec.arcana.render.RenderBaseItem;
import com.selvitec.arcana.render.RenderBufferWrapper;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.geometry.SpiralGeometry;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class WeaponProjectileBowRenderer implements IEntityAwareRenderer, SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * Model key pair resolved on each extractArgument call and drawn by submit as the bow body.
     */
    private final RenderBaseItem.ModelKeyPair model;
    /**
     * Fallback progress used by extractArgument when the stack reports no use ticks.
     */
    private final float progress;

    public WeaponProjectileBowRenderer() {
        // The default progress of 0 means an idle bow shows no arrow circles, since
        // renderBowEffects draws them only when the clamped pull is above zero.
        this(RenderBaseItem.standby, 0f);
    }

    public WeaponProjectileBowRenderer(RenderBaseItem.ModelKeyPair model, float progress) {
        this.model = model;
        this.progress = progress;
    }

    public WeaponProjectileBowRenderer(BlockEntityRenderDispatcher pBlockEntityRenderDispatcher, EntityModelSet pEntityModelSet) {
        // Both arguments are ignored; this builds the same renderer as the no-argument
        // constructor.
        this();
    }

    public void getExtents(Consumer<Vector3fc> pOutput) {

    }

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        // A false flag makes submit return before it pushes any pose, so non-bow stacks draw
        // nothing.
        state.render = stack.getItem() instanceof WeaponProjectileBow;

        // With no level loaded, time is 0, which freezes both the rune texture scroll and the
        // circle rotation.
        state.time = Minecraft.getInstance().level != null
                ? Minecraft.getInstance().level.getGameTime()
                : 0L;

        state.model = StandaloneModelKey.lookup(model.key);
        state.stack = stack;

        ItemDisplayContext transform = ItemUseRenderBridge.getDisplayContext(stack);
        // NONE is substituted for a missing context; NONE also makes getRuneType and renderCircle
        // use the unshaded render types.
        state.transform = transform != null ? transform : ItemDisplayContext.NONE;

        state.useTicks = ItemUseRenderBridge.getUseTicks(stack);
        // Progress comes from the use ticks while the bow is held in use; with zero or negative
        // ticks the constructor's fallback progress is used instead.
        state.progress = state.useTicks > 0
                ? WeaponProjectileBow.getPowerForTime((int) state.useTicks)
                : progress;

        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, boolean hasFoil, int outlineColor) {
        // Returning here happens before pushPose, so the push/pop pair stays balanced.
        if (state == null || !state.render) return;

        matrix.pushPose();

        // The bow body is drawn first, then ammo and effects, all inside the same pushed pose.
        RenderBaseItem.render(state.model, matrix, submitNodeCollector, null, true);

        renderAmmo(state, matrix, submitNodeCollector, lightCoords, overlayCoords, outlineColor);
        renderBowEffects(
                state.stack,
                state.transform,
                matrix,
                new RenderBufferWrapper.SubmitNodeCollectorWrapper(submitNodeCollector),
                state.time,
                state.progress
        );

        matrix.popPose();
    }

    @Override
    public void render(@Nullable LivingEntity entity, ItemStack stack, ItemDisplayContext transform, PoseStack matrix, MultiBufferSource buffer, int lightCoords, int overlayCoords) {
        // Pull is 0 unless this entity is currently using this exact stack, so effects still draw
        // but without arrow circles.
        float pull = getPull(entity, stack);

        if(entity != null && !stack.isEmpty() && stack.getItem() instanceof WeaponProjectileBow
                && entity.getUseItem().equals(stack)) {
            renderAmmo(entity, stack, matrix, buffer);
        }

        // Same zero-time fallback as extractArgument, keeping both paths animated alike.
        long time = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getGameTime() : 0L;
        renderBowEffects(stack, transform, matrix, new RenderBufferWrapper.MultiBufferSourceWrapper(buffer), time, pull);
    }

    private static float getPull(@Nullable LivingEntity entity, ItemStack stack) {
        if(entity != null && !stack.isEmpty() && stack.getItem() instanceof WeaponProjectileBow
                && entity.getUseItem().equals(stack)) {
            // Ticks held so far equal the full use duration minus the ticks remaining; e.g. a
            // duration of 72000 with 71990 remaining gives 10.
            int useTicks = stack.getUseDuration(entity) - entity.getUseItemRemainingTicks();
            return  WeaponProjectileBow.getPowerForTime(useTicks);
        } else {
            return 0;
        }
    }

    private static void renderAmmo(LivingEntity entity, ItemStack stack, PoseStack matrix, MultiBufferSource buffer) {
        ItemStack ammo = Utils.getAmmoStack(stack);
        if (ammo != null && !ammo.isEmpty()) { // TODO might need to get the ammo slot to start rendering from the corrrect entity hand
            try {
                matrix.pushPose();

                float pullcap = Mth.clamp(getPull(entity, stack), 0, 1.5f);
                float scale = 0.6f;
                float tp = pullcap * 0.08f;
                RenderUtils.rotateQ(90, 0, 0, 1, matrix);
                matrix.translate(0.4f - tp, -0.5f - tp, 0.5f);
                matrix.scale(scale, scale, scale);
            } catch (Exception e) {
                // do nothing?
            } finally {
                matrix.popPose();
            }
        }
    }

    private static void renderAmmo(MagicalItemRenderState state, PoseStack matrix, SubmitNodeCollector submitNodeCollector, int lightCoords, int overlayCoords, int outlineColor) {
        // Ammo appears only while the bow is being drawn.
        if (state.useTicks <= 0) {
            return;
        }

        ItemStack ammo = Utils.getAmmoStack(state.stack); // TODO pass in stack as magical arg to reduce arg count
        if (ammo == null || ammo.isEmpty()) {
            return;
        }

        ItemStackRenderState ammoState = new ItemStackRenderState();
        Minecraft minecraft = Minecraft.getInstance();
        // The ammo is resolved with the GUI display context, no entity and seed 0, so it shows as
        // its inventory-style model.
        minecraft.getItemModelResolver().updateForTopItem(
                ammoState,
                ammo,
                ItemDisplayContext.GUI,
                minecraft.level,
                null,
                0
        );

        // Pushing before the try lets finally pop exactly once even if submitting the ammo throws.
        matrix.pushPose();
        try {
            // Pull is capped to 0..1.5 and the ammo slides back by pull times 0.08 on both axes;
            // e.g. pull 1.0 gives translate(0.32, -0.58, 0.5), and full pull 1.5 shifts it by
            // 0.12.
            float pullcap = Mth.clamp(state.progress, 0, 1.5f);
            float scale = 0.6f;
            float tp = pullcap * 0.08f;
            // The 90 degree Z rotation comes before the translate, so the offsets apply in the
            // rotated frame.
            RenderUtils.rotateQ(90, 0, 0, 1, matrix);
            matrix.translate(0.4f - tp, -0.5f - tp, 0.5f);
            matrix.scale(scale, scale, scale);
            // The ammo is lit at full brightness and without overlay, ignoring the light and
            // overlay values passed to submit.
            ammoState.submit(
                    matrix,
                    submitNodeCollector,
                    net.minecraft.client.renderer.LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY,
                    outlineColor
            );
        } finally {
            matrix.popPose();
        }
    }

    private static void renderBowEffects(ItemStack stack, ItemDisplayContext transform, PoseStack matrix, RenderBufferWrapper buffer, long time, float pull) {
        // The same 0..1.5 cap as the ammo offset keeps the limb bend bounded.
        float pullcap = Mth.clamp(pull, 0, 1.5f);
        // Setup
        RenderType runes1 = getRuneType("weapon_projectile_bow_1", transform);
        RenderType runes2 = getRuneType("weapon_projectile_bow_2", transform);
        RenderType runes3 = getRuneType("weapon_projectile_bow_3", transform);
        RenderType runes4 = getRuneType("weapon_projectile_bow_4", transform);
        RenderType runes5 = getRuneType("weapon_projectile_bow_5", transform);
        RenderType runes6 = getRuneType("weapon_projectile_bow_6", transform);

        float cy = 0.5f;
        float lengthen = 0.005f;
        float innerradius = 0.01f;
        float h = 0.07f;
        // The texture offset runs from 1 down toward 0 and wraps every 90 ticks; e.g. time 45
        // gives 180/360 = 0.5, so texs is 0.5.
        float texs = 1f-(((time*4) % 360)/360.0f);
        float ring = 88f;

        float size = 0.16f;

        float r = 0.7f;
        float g = 1f;
        float b = 1f;
        float a = 1f;
        float r2 = 0.7f;
        float g2 = 1f;
        float b2 = 1f;

        int lx = 255;
        int ly = 255;

        int segments = 220;

        // Colours override the defaults only when at least six entries exist; the first three tint
        // the runes, the next three tint the arrow circles, each scaled from 0..255 to 0..1.
        float[] colors = Utils.getColor(stack);
        if (colors != null && colors.length > 5) {
            r = colors[0]/255.0f;
            g = colors[1]/255.0f;
            b = colors[2]/255.0f;
            r2 = colors[3]/255.0f;
            g2 = colors[4]/255.0f;
            b2 = colors[5]/255.0f;
        }

        // Limb curve grows linearly from 20 at rest to 40 at full pull; e.g. pullcap 0.75 gives 20
        // + 0.5*20 = 30.
        float bowcurve = 20+(((pullcap)/1.5f)*20);

        // First Bow Runes
        matrix.pushPose();
        // The first limb is tilted -50 degrees about Z, and its three spirals start 120 degrees
        // apart so they interleave around the same axis.
        RenderUtils.rotateQ(-50.0f, 0.0f, 0.0f, 1.0f, matrix);
        matrix.translate(-0.3, 0.25, 0.5);

        renderSpiral(matrix, buffer, cy, ring, size/3f, h, segments, lx, ly, r, g, b, a, runes1, lengthen, innerradius, texs, bowcurve, 0);
        renderSpiral(matrix, buffer, cy, ring, size/3f, h, segments, lx, ly, r, g, b, a, runes2, lengthen, innerradius, texs, bowcurve, 120);
        renderSpiral(matrix, buffer, cy, ring, size/3f, h, segments, lx, ly, r, g, b, a, runes3, lengthen, innerradius, texs, bowcurve, 240);

        // Second Bow Runes
        RenderUtils.rotateQ(180.0f, 0.0f, 0.0f, 1.0f, matrix);
        RenderUtils.rotateQ(180.0f, 0.0f, 1.0f, 0.0f, matrix);
        matrix.translate(0, -0.70f, 0);

        renderSpiral(matrix, buffer, cy, ring, size/3f, h, segments, lx, ly, r, g, b, a, runes4, lengthen, innerradius, texs, bowcurve, 0);
        renderSpiral(matrix, buffer, cy, ring, size/3f, h, segments, lx, ly, r, g, b, a, runes5, lengthen, innerradius, texs, bowcurve, 120);
        renderSpiral(matrix, buffer, cy, ring, size/3f, h, segments, lx, ly, r, g, b, a, runes6, lengthen, innerradius, texs, bowcurve, 240);
        matrix.popPose();

        // Arrow Effects
        if(pullcap > 0) {
            matrix.pushPose();

            float scale = 0.2f;

            RenderUtils.rotateQ(40.0f, 0.0f, 0.0f, 1.0f, matrix);
            RenderUtils.rotateQ(-15.0f, 0.0f, 1.0f, 0.0f, matrix);
            matrix.scale(0.8f, 0.8f, 0.8f);
            matrix.translate(0.4f, 0, -0.05f);


            int translateco = 0;
            // Each successive circle subtracts another 0.1 from the raw pull before clamping to
            // 0..1 for alpha, so they fade in one after another; e.g. pull 0.35 gives alphas 0.35,
            // 0.25, 0.15, 0.05 and then 0 for the remaining six.
            float startincrement = 1f/10f;

            // first half
            renderCircle(-time, 0.5, 0.4, 0.3, matrix, buffer, scale, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.37, 0.4, 0.2, matrix, buffer, scale/2f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.57, 0.4, 0.18, matrix, buffer, scale/3f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.47, 0.4, 0.13, matrix, buffer, scale/1.6f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.38, 0.4, 0.08, matrix, buffer, scale/4f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.53, 0.4, 0.03, matrix, buffer, scale/2.8f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.43, 0.4, 0, matrix, buffer, scale/1.7f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.37, 0.4, -0.09, matrix, buffer, scale/2.6f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.45, 0.4, -0.10, matrix, buffer, scale/2.9f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.41, 0.4, -0.16, matrix, buffer, scale/3.1f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);

            // second half
            translateco = 0;
            // A half turn about Y plus this offset reflects the first ten circles to the opposite
            // side of the arrow.
            RenderUtils.rotateQ(180.0f, 0.0f, 1f, 0.0f, matrix);
            matrix.translate(-1.05f, 0, -0.9f);

            renderCircle(-time, 0.5, 0.4, 0.3, matrix, buffer, scale, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.37, 0.4, 0.2, matrix, buffer, scale/2f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.57, 0.4, 0.18, matrix, buffer, scale/3f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.47, 0.4, 0.13, matrix, buffer, scale/1.6f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.38, 0.4, 0.08, matrix, buffer, scale/4f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.53, 0.4, 0.03, matrix, buffer, scale/2.8f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.43, 0.4, 0, matrix, buffer, scale/1.7f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.37, 0.4, -0.09, matrix, buffer, scale/2.6f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(-time, 0.45, 0.4, -0.10, matrix, buffer, scale/2.9f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);
            renderCircle(time, 0.41, 0.4, -0.16, matrix, buffer, scale/3.1f, r2, g2, b2,
                    Mth.clamp(pull-((translateco++)*startincrement), 0, 1f), lx, ly, transform);

            matrix.popPose();
        }
    }

    private static RenderType getRuneType(String scope, ItemDisplayContext transform) {
        // In the NONE context the plain scoped type is returned; any other context gets the
        // shader-integrated variant wrapped in a cull layer.
        RenderType type = ArcaneCircleRenderType.createScopedRunesRenderType(scope, RenderUtils.runes, 0);
        if (transform == ItemDisplayContext.NONE) { // TODO check if elytra changes??
            return type;
        }
        return ArcaneCircleRenderType.wrapCullLayer(ShaderIntegration.shaderify(type, transform));
    }

    public static void renderCircle(long time, double x, double y, double z, PoseStack matrix, RenderBufferWrapper buffer, float scale, float r, float g, float b, float a, int lx, int ly, ItemDisplayContext transform) {
        matrix.pushPose();

        matrix.translate(x, y, z);

        // Rotation advances one degree per tick; Java's remainder keeps the sign, so negative time
        // turns the circle the other way.
        RenderUtils.rotateQ(time % 360, 0, 1, 0, matrix);

        // The circle type follows the same rule as the runes: plain for NONE, shader-integrated
        // for every other context.
        RenderType type = transform == ItemDisplayContext.NONE
                ? ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.arcane_circle, 0, false)
                : ShaderIntegration.shaderify(ArcaneCircleRenderType.createArcaneCircleRenderType(RenderUtils.arcane_circle, 0, false), transform);
        // One quad in the XZ plane, centred on the translated origin with side length equal to
        // scale and the full texture mapped across it.
        buffer.submit(matrix, type, (pose, bb) -> {
            Matrix4f pmatrix = pose.pose();
            bb.addVertex(pmatrix, -0.5f * scale, 0.0f, -0.5f *scale).setColor(r,g,b,a).setUv(0,0).setUv2(lx,ly);
            bb.addVertex(pmatrix, -0.5f * scale, 0.0f, 0.5f *scale).setColor(r,g,b,a).setUv(0,1).setUv2(lx,ly);
            bb.addVertex(pmatrix, 0.5f * scale, 0.0f, 0.5f *scale).setColor(r,g,b,a).setUv(1,1).setUv2(lx,ly);
            bb.addVertex(pmatrix, 0.5f * scale, 0.0f, -0.5f *scale).setColor(r,g,b,a).setUv(1,0).setUv2(lx,ly);
        });

        matrix.popPose();
    }

    private static void renderSpiral(PoseStack matrix, RenderBufferWrapper buffer, double cy, float flatness, float radius, float height, int segments, int lx, int ly, float r, float g, float b, float a, RenderType type, float lengthen, float innerRadius, float texs, float curveEnd, int startDegrees) {
        // A fresh geometry is configured on every call, with six turns and duplicated caps fixed
        // for all spirals, so only the passed values differ between the six calls.
        SpiralGeometry spiral = new SpiralGeometry(flatness, radius, height);
        spiral.setStartingY(cy);
        spiral.setNumSegments(segments);
        spiral.setTurns(6);
        spiral.setLengthen(lengthen);
        spiral.setInnerRadius(innerRadius);
        spiral.setTexs(texs);
        spiral.setCurveEnd(curveEnd);
        spiral.setStartDegrees(startDegrees);
        spiral.setDuplicateCaps(true);
        spiral.setColor(new float[]{r, g, b, a});
        spiral.setLx(lx);
        spiral.setLy(ly);
        spiral.setType(type);
        spiral.render(matrix, buffer);
    }
}

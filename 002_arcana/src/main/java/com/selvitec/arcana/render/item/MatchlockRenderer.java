/*
 * Draws the matchlock gun through RenderGunEntity.renderGun along two paths. In the special-model
 * path, extractArgument and then submit use the pose fixed at construction and a fallback color
 * set. The entity-aware render method instead picks a position, rotation and scale from the
 * display context and from whether the holder is using this stack, and it takes the tint from the
 * stack. Both paths wrap drawing in pushPose and popPose, so the gun's placement does not change
 * the caller's matrix afterwards.
 */
package com.selvitec.arcana.render.item;

import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.render.IEntityAwareRenderer;
import com.selvitec.arcana.render.entity.RenderGunEntity;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class MatchlockRenderer implements IEntityAwareRenderer, SpecialModelRenderer<MagicalItemRenderState> {
    /**
     * Translation, rotation and scale that submit passes unchanged to renderGun; render ignores
     * them and uses its own locals.
     */
    private final double x, y, z;
    private final float xr, yr, zr, size;

    /**
     * This default pose matches the GUI case in render: offset (0, 1, 4), rotations 90, 45, 0 and
     * scale 1.
     */
    public MatchlockRenderer() {
        this(0.0, 1.0, 4.0, 90.0F, 45.0F, 0.0F, 1.0F);
    }

    public MatchlockRenderer(final double x, final double y, final double z, final float xr, final float yr, final float zr, final float size) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xr = xr;
        this.yr = yr;
        this.zr = zr;
        this.size = size;
    }

    /**
     * Both arguments are ignored, so this renderer gets the default pose.
     */
    public MatchlockRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet set) {
        this();
    }

    /**
     * Adds no points, so no extents are reported.
     */
    public void getExtents(Consumer<Vector3fc> output) {}

    @Override
    public @Nullable MagicalItemRenderState extractArgument(ItemStack stack) {
        MagicalItemRenderState state = new MagicalItemRenderState();
        state.render = stack.getItem() instanceof Matchlock;
        return state;
    }

    @Override
    public void submit(@Nullable MagicalItemRenderState data, PoseStack matrix, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil, int outlineColor) {
        if (data == null || !data.render) return;
        matrix.pushPose();
        // getColors(null) always takes the fallback branch, so this path never reflects a
        // per-stack color.
        RenderGunEntity.renderGun(x, y, z, xr, yr, zr, size, matrix, collector, getColors(null));
        matrix.popPose();
    }

    @Override
    public void render(LivingEntity livingEntity, ItemStack stack, ItemDisplayContext transform, PoseStack matrix, MultiBufferSource buffer, int light, int overlay) {

        matrix.pushPose();
        // These values apply to any display context not matched below. Here z is 0.5, unlike the
        // constructor default of 4.
        double x = 0.0, y = 1.0, z = 0.5;
        float xr = 90.0F, yr = 45.0F, zr = 0.0F;
        float size = 1.0F;
        // The aiming pose needs a non-null holder, a Matchlock stack and a holder whose current
        // use item equals this stack; without a holder the idle pose is always used.
        boolean use = livingEntity != null && stack.getItem() instanceof Matchlock && livingEntity.getUseItem().equals(stack);

        // The ifs are separate, but a context equals only one enum constant, so at most one block
        // overwrites the defaults. The right and left third-person blocks set identical values.
        if (transform.equals(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)) {
            if (use) {
                x = 0.5;
                y = 0.5;
                z = -0.7;
                xr = 0.0F;
                yr = 0.0F;
                zr = 90.0F;
            } else {
                x = 0.5;
                y = 1.5;
                z = 0.5;
                xr = 0.0F;
                yr = -90.0F;
                zr = 90.0F;
            }
        }

        if (transform.equals(ItemDisplayContext.THIRD_PERSON_LEFT_HAND)) {
            if (use) {
                x = 0.5;
                y = 0.5;
                z = -0.7;
                xr = 0.0F;
                yr = 0.0F;
                zr = 90.0F;
            } else {
                x = 0.5;
                y = 1.5;
                z = 0.5;
                xr = 0.0F;
                yr = -90.0F;
                zr = 90.0F;
            }
        }
        // Both first-person contexts scale the gun to 1.8 in idle and aiming poses. The left hand
        // differs from the right only in the idle x offset, 0.7 against 0.3.
        if (transform.equals(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)) {
            if (use) {
                x = 0.5;
                y = 0.4;
                z = -0.4;
                xr = 0.0F;
                yr = -7.0F;
                zr = 90.0F;
            } else {
                x = 0.3;
                y = 0.8;
                z = -1.0;
                xr = 0.0F;
                yr = 0.0F;
                zr = 90.0F;
            }
            size = 1.8F;
        }
        if (transform.equals(ItemDisplayContext.FIRST_PERSON_LEFT_HAND)) {
            if (use) {
                x = 0.5;
                y = 0.4;
                z = -0.4;
                xr = 0.0F;
                yr = -7.0F;
                zr = 90.0F;
            } else {
                x = 0.7;
                y = 0.8;
                z = -1.0;
                xr = 0.0F;
                yr = 0.0F;
                zr = 90.0F;
            }
            size = 1.8F;
        }

        // GUI repeats the constructor's default pose; ground shifts x to -0.25 and y to 1.2.
        if (transform.equals(ItemDisplayContext.GUI)) {
            x = 0.0;
            y = 1.0;
            z = 4.0;
            xr = 90.0F;
            yr = 45.0F;
            zr = 0.0F;
        }

        if (transform.equals(ItemDisplayContext.GROUND)) {
            x = -0.25;
            y = 1.2;
            z = 0.5;
            xr = 90.0F;
            yr = 45.0F;
            zr = 0.0F;
        }

        RenderGunEntity.renderGun(x, y, z, xr, yr, zr, size, matrix, buffer, getColors(stack));
        matrix.popPose();
    }

    /**
     * With no stack, or when Utils.getColor returns null, this returns an eight-entry fallback
     * whose third entry is 179/255, about 0.70. Otherwise it divides each of the first six entries
     * by 255, so 255 becomes 1.0; that branch needs a source array of at least six entries.
     */
    private static float[] getColors(@Nullable ItemStack stack) {
        float[] colors = stack != null ? Utils.getColor(stack) : null;
        return colors == null ? new float[] {1.0f, 1.0f, 179 / 255.f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f} :
                new float[] {colors[0] / 255.f, colors[1] / 255.f, colors[2] / 255.f, colors[3] / 255.f, colors[4] / 255.f, colors[5] / 255.f};

    }
}

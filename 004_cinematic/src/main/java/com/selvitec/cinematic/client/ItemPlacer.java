package com.selvitec.cinematic.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Draws items the way they rest on blocks: flat items lie down, and a stack
 * shows up to four copies, scattered a little and turned at random; block
 * items stand upright at a small size.
 *
 * <p>Scattering draws from a seeded RNG, so the same seed always gives the
 * same arrangement from frame to frame.</p>
 */
public final class ItemPlacer {

    /** Base size of a flat item lying down. */
    public static final float FLAT_SIZE = 0.205F;
    /** Base size of a block item. */
    public static final float BLOCK_SIZE = 0.15F;

    private ItemPlacer() {
    }

    /**
     * Renders {@code stack} resting on the surface at {@code base} (world
     * coordinates). {@code worldScale} 1 is the usual size. {@code seedLow}
     * makes the scatter stable: pass something that doesn't change while the
     * scene plays.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, Vec3 camera, ItemStack stack,
                              Vec3 base, Direction away, long seedLow, float worldScale, float scatter,
                              int light) {
        render(pose, buffers, camera, stack, base, away, seedLow, worldScale, scatter, light, 1.0f);
    }

    /** As above; {@code opacity} fades the item. */
    public static void render(PoseStack pose, MultiBufferSource buffers, Vec3 camera, ItemStack stack,
                              Vec3 base, Direction away, long seedLow, float worldScale, float scatter,
                              int light, float opacity) {
        render(pose, buffers, camera, stack, base, away, seedLow, worldScale, scatter, light, opacity, false);
    }

    /** As above, with exactly one copy regardless of the stack's count. */
    public static void renderOne(PoseStack pose, MultiBufferSource buffers, Vec3 camera, ItemStack stack,
                                 Vec3 base, Direction away, long seedLow, float worldScale, float scatter,
                                 int light) {
        render(pose, buffers, camera, stack, base, away, seedLow, worldScale, scatter, light, 1.0f, true);
    }

    private static void render(PoseStack pose, MultiBufferSource buffers, Vec3 camera, ItemStack stack,
                               Vec3 base, Direction away, long seedLow, float worldScale, float scatter,
                               int light, float opacity, boolean singular) {
        // An empty stack or a scale of 0.001 or less draws nothing at all.
        if (stack.isEmpty() || worldScale <= 0.001f) {
            return;
        }
        // Opacity wraps the buffer source, not each quad.
        buffers = opacity(buffers, opacity);
        // The seed is cut to an int for model resolution, so only the low 32 bits of seedLow reach
        // the model.
        ItemStackRenderState model = model(stack, (int) seedLow);
        boolean block = model.usesBlockLight();
        int copies = singular ? 1 : copies(stack.getCount(), block);
        RandomSource rng = RANDOM;
        // Reseeding the shared generator makes the layout depend only on seedLow. The draw order
        // is base yaw first, then dx, dz and yaw for each copy after the first. Changing that
        // order moves every existing arrangement.
        rng.setSeed(seedLow);
        // The baseline yaw turns away from the facing with a little scatter;
        // every copy after the first is shifted and turned further around it.
        float far = 180.0f - away.getOpposite().toYRot() + (rng.nextFloat() - 0.5f) * 16.0f;
        // For away NORTH the opposite is SOUTH, whose yRot is 0. The base yaw is then 180 ± 8
        // degrees.
        for (int i = 0; i < copies; i++) {
            // The first copy always sits exactly on base. Later copies move up to ±0.025 on each
            // horizontal axis.
            float dx = i == 0 ? 0 : (rng.nextFloat() - 0.5f) * 0.05f;
            float dz = i == 0 ? 0 : (rng.nextFloat() - 0.5f) * 0.05f;
            // Later copies turn up to ±20 degrees around the base yaw.
            float yaw = far + (i == 0 ? 0 : (rng.nextFloat() - 0.5f) * 40.0f);
            pose.pushPose();
            // Positions are camera-relative, so the pose stack must be in camera space.
            pose.translate(base.x - camera.x + dx, base.y - camera.y, base.z - camera.z + dz);
            pose.rotate(Axis.YP.rotationDegrees(yaw));
            if (block) {
                // Block items stand on the surface, lifted by half their size
                // and tipped slightly with the tilt.
                float size = BLOCK_SIZE * worldScale;
                pose.translate(0, size * 0.5f, 0);
                // This extra half turn is applied only to block models.
                pose.rotate(Axis.YP.rotationDegrees(180.0f));
                pose.rotate(Axis.XP.rotationDegrees(-scatter * 0.4f));
                // Doubled to match drawOriented, which also doubles block models. At worldScale 1
                // this is 0.3.
                pose.scale(size * 2.0f, size * 2.0f, size * 2.0f);
            } else {
                float size = FLAT_SIZE * worldScale;
                // Copies stack 0.011 apart, starting 0.0035 above the surface. With four copies
                // the top one is at 0.0365. restingBounds assumes this spacing.
                pose.translate(0, 0.0035f + i * 0.011f, 0);
                // Yaw is applied before this, so -90 about X lays the item flat and scatter tilts
                // it from there.
                pose.rotate(Axis.XP.rotationDegrees(-90.0f + scatter));
                pose.scale(size, size, size);
            }
            ItemModels.draw(model, pose, buffers, light, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }

    // Wraps the buffers so every vertex alpha is scaled by the opacity; a
    // single shared wrapper is reused for each call.
    static MultiBufferSource opacity(MultiBufferSource buffers, float opacity) {
        // Near-full opacity skips the wrapper and draws straight into the caller's buffers.
        if (opacity >= 0.999f) {
            return buffers;
        }
        // This overwrites the one shared wrapper. Buffers fetched for an earlier faded draw follow
        // the newest source and alpha from here on.
        FADING.begin(buffers, (float) Anim.clamp01(opacity));
        return FADING;
    }

    // Forwards buffers, but with colour alpha multiplied.
    private static final FadingBuffers FADING = new FadingBuffers();

    private static final class FadingBuffers implements MultiBufferSource {
        private MultiBufferSource source;
        private float alpha;
        private final Fading consumer = new Fading();

        void begin(MultiBufferSource buffers, float opacity) {
            this.source = buffers;
            this.alpha = opacity;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // One Fading consumer serves every type and is retargeted here. Only the most recently
            // returned consumer is live.
            consumer.retarget(source.getBuffer(FADING_TYPES.computeIfAbsent(type, ItemPlacer::fadingType)));
            consumer.alpha = alpha;
            return consumer;
        }

        @Override
        public SubmitNodeCollector collector() {
            return source.collector();
        }
    }

    private static final class Fading extends VertexConsumerWrapper {
        float alpha;

        Fading() {
            // The parent stays unset until getBuffer retargets it.
            super(null);
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Only alpha is scaled, rounded to nearest. Alpha 255 at opacity 0.5 gives 128.
            parent.setColor(r, g, b, Math.round(a * alpha));
            return this;
        }
    }

    // Fading copies, cached by the identity of the original render type.
    private static final Map<RenderType, RenderType> FADING_TYPES = new IdentityHashMap<>();

    /**
     * Rebuilds {@code type} on the fading item pipeline, keeping its
     * textures, lightmap, overlay and transforms.
     */
    private static RenderType fadingType(RenderType type) {
        RenderSetup setup = type.state;
        // The copy draws on the fading pipeline. Only the state listed below is carried across
        // from the original type.
        RenderSetup.RenderSetupBuilder builder = RenderSetup.builder(CinematicPipelines.FADING_ITEM);
        setup.textures.forEach((name, binding) ->
                builder.withTexture(name, binding.location(), binding.sampler()));
        if (setup.useLightmap) {
            builder.useLightmap();
        }
        if (setup.useOverlay) {
            builder.useOverlay();
        }
        // Every fading copy shares this name. Each original type still gets its own copy through
        // the identity cache.
        return RenderType.create("cinematic_fading_item",
                builder.setLayeringTransform(setup.layeringTransform)
                        .setTextureTransform(setup.textureTransform)
                        .sortOnUpload()
                        .createRenderSetup());
    }

    /** The space {@code stack} takes up when resting at {@code at}. */
    public static AABB restingBounds(ItemStack stack, Vec3 at) {
        boolean block = isBlock(stack);
        // Sizes here ignore worldScale, so the box fits a scale-1 placement. A block gives half
        // 0.099. A flat item gives about 0.146, plus 0.025 once the stack holds more than one
        // item.
        double half = block ? BLOCK_SIZE * 0.66f
                : FLAT_SIZE * 0.71f + (stack.getCount() > 1 ? 0.025 : 0);
        // A flat stack of 64 has 4 copies, so top is 0.006 + 3 × 0.011 = 0.039. A block's height
        // is BLOCK_SIZE.
        double top = block ? BLOCK_SIZE : 0.006 + (copies(stack.getCount(), false) - 1) * 0.011;
        return new AABB(
                at.x - half, at.y, at.z - half, at.x + half, at.y + top, at.z + half);
    }

    /** Draws {@code stack} centred at {@code center} with the given rotation and size. */
    public static void drawOriented(PoseStack pose, MultiBufferSource buffers, Vec3 camera,
                                    ItemStack stack, Vec3 center, Quaternionf turn,
                                    float worldScale, int light) {
        if (stack.isEmpty() || worldScale <= 0.001f) {
            return;
        }
        // A fixed seed of 0 means the model chosen here doesn't vary with the scene.
        ItemStackRenderState model = model(stack, 0);
        pose.pushPose();
        pose.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
        pose.rotate(turn);
        // block models are drawn at twice the size
        if (model.usesBlockLight()) {
            // The same doubling happens in the block branch of render, so both paths size block
            // models alike.
            worldScale *= 2.0f;
        }
        pose.scale(worldScale, worldScale, worldScale);
        ItemModels.draw(model, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** The resting yaw for an item turned away from {@code away}, without scatter. */
    public static float awayYaw(Direction away) {
        // For away EAST the opposite is WEST, with yRot 90. The result is 90.
        return 180.0f - away.getOpposite().toYRot();
    }

    /** The lying orientation for {@link #drawOriented}: turned by yaw, laid flat, tilted by roll. */
    public static Quaternionf lying(float yaw, float roll) {
        // Yaw comes first and flattening second, the same order render uses for flat items.
        return Axis.YP.rotationDegrees(yaw).mul(Axis.XP.rotationDegrees(-90.0f + roll));
    }

    static ItemStackRenderState model(ItemStack stack, int seed) {
        Minecraft minecraft = Minecraft.getInstance();
        ItemStackRenderState model = new ItemStackRenderState();
        // The FIXED display context is used throughout, and minecraft.level may be null here.
        minecraft.getItemModelResolver().updateForTopItem(model, stack, ItemDisplayContext.FIXED,
                minecraft.level, null, seed);
        return model;
    }

    /** Whether the item's model uses block lighting, i.e. draws as a block rather than flat. */
    public static boolean isBlock(ItemStack stack) {
        return model(stack, 0).usesBlockLight();
    }

    private static int copies(int count, boolean block) {
        if (block) {
            return 1;
        }
        // Counts of 1 give 1 copy, 2 to 16 give 2, 17 to 32 give 3, and 33 or more give 4. Block
        // items always give 1.
        return count >= 33 ? 4 : count >= 17 ? 3 : count >= 2 ? 2 : 1;
    }

    /**
     * Shared by every call and reseeded each time; no state carries over between calls.
     */
    private static final RandomSource RANDOM = RandomSource.create();
}

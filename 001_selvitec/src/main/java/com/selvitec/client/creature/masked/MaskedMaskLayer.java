package com.selvitec.client.creature.masked;

import com.geckolib.cache.GeckoLibResources;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.cuboid.CuboidGeoBone;
import com.geckolib.cache.model.cuboid.GeoCube;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.GeoRenderer;
import com.geckolib.renderer.base.PerBoneRender;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.renderer.layer.GeoRenderLayer;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.creature.masked.MaskType;
import com.selvitec.creature.masked.MaskedPersonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.BiConsumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

import org.joml.Quaternionf;

/**
 * Worn facemasks matching the Masked person's mask type. Per-bone render: the
 * entity's mask type selects a worn-mask model, baked on first use, which is
 * submitted as custom geometry on the body's mask bones.
 */
final class MaskedMaskLayer<T extends MaskedPersonEntity>
        extends GeoRenderLayer<T, Void, EntityRenderState> {

    /** The render-state ticket carrying the entity's mask type. */
    static final DataTicket<MaskType> MASK =
            DataTicket.create("selvitec_masked_mask_type", MaskType.class);

    /** Body bones the worn mask is attached to. */
    private static final String[] MASK_BONES = {"maskTwitcher", "maskHand"};
    /** The root bone inside each worn-mask model. */
    private static final String WORN_ROOT = "armorHead";
    /** Placement of the worn mask relative to the attachment bone. */
    private static final float SCALE = 1.511f;
    /**
     * Used with SCALE and HEAD_PIVOT_Y in the transform sequence of MASK_TASK.
     */
    private static final float MOVE_Y = -0.55f;
    private static final float MOVE_Z = 0.15f;
    private static final float HEAD_PIVOT_Y = 1.5f;
    /** The bone inside a worn-mask model that is drawn scaled by {@link #WORN_MASK_SCALE}. */
    private static final String WORN_MASK = "mask";
    private static final float WORN_MASK_SCALE = 0.9f;

    /**
     * RENDER_TYPES and WORN are indexed by ordinal, so both arrays stay aligned with this copy of
     * values().
     */
    private static final MaskType[] TYPES = MaskType.values();
    private static final RenderType[] RENDER_TYPES = new RenderType[TYPES.length];
    /** Per-type worn-mask roots, baked on first use. */
    private static final GeoBone[] WORN = new GeoBone[TYPES.length];
    /**
     * Attachment bones are looked up once per layer instance, from the first model rendered. A
     * missing bone stays null for good and is skipped.
     */
    private final GeoBone[] bones = new GeoBone[MASK_BONES.length];
    private boolean bonesLooked;

    static {
        // The texture path is built from the type's name field.
        for (MaskType type : TYPES) {
            RENDER_TYPES[type.ordinal()] = RenderTypes.entityCutout(
                    SelvitecMaxMod.id("textures/item/sunmask_of_" + type.name + ".png"));
        }
    }

    MaskedMaskLayer(GeoRenderer<T, Void, EntityRenderState> renderer) {
        super(renderer);
    }

    /** Stores the entity's mask type on the render state. */
    static void capture(GeoRenderState state, MaskedPersonEntity animatable) {
        state.addGeckolibData(MASK, animatable.getMaskType());
    }

    @Override
    public void addPerBoneRender(RenderPassInfo<EntityRenderState> renderTasks,
                                 BiConsumer<GeoBone, PerBoneRender<EntityRenderState>> perBoneRenderTasks) {
        // Entities with no captured mask type get no mask.
        if (renderTasks.renderState().getGeckolibData(MASK) == null) return;
        if (!bonesLooked) {
            BakedGeoModel model = getDefaultBakedModel(renderTasks.renderState());
            for (int i = 0; i < MASK_BONES.length; i++) {
                bones[i] = model.getBone(MASK_BONES[i]).orElse(null);
            }
            bonesLooked = true;
        }
        for (GeoBone bone : bones) {
            if (bone != null) perBoneRenderTasks.accept(bone, MASK_TASK);
        }
    }

    private static final PerBoneRender<EntityRenderState> MASK_TASK = new PerBoneRender<>() {
        @Override
        public void submitRenderTask(RenderPassInfo<EntityRenderState> info, GeoBone bone,
                                     SubmitNodeCollector collector) {
            MaskType type = info.renderState().getGeckolibData(MASK);
            if (type == null) return;
            // A missing worn root returns null and is not cached, so the lookup repeats on every
            // call.
            GeoBone root = worn(type);
            if (root == null) return;
            PoseStack stack = info.poseStack();
            // Vertices receive these transforms in reverse order: flip x and y, raise by the
            // pivot, shift by MOVE_Y and MOVE_Z, scale by 1.511, then turn half about Z. pushPose
            // and popPose keep the bone's pose intact for later tasks.
            stack.pushPose();
            stack.rotate(TURN_Z);
            stack.scale(SCALE, SCALE, SCALE);
            stack.translate(0.0f, MOVE_Y, MOVE_Z);
            stack.translate(0.0f, HEAD_PIVOT_Y, 0.0f);
            stack.scale(-1.0f, -1.0f, 1.0f);
            // Writer reads root and light when it renders, so each submit gets its own writer.
            Writer writer = new Writer();
            writer.root = root;
            writer.light = info.packedLight();
            collector.submitCustomGeometry(stack, RENDER_TYPES[type.ordinal()], writer);
            stack.popPose();
        }
    };

    /** Half turn about the Z axis. */
    private static final Quaternionf TURN_Z = new Quaternionf().rotationZ((float) Math.PI);

    private static GeoBone worn(MaskType type) {
        GeoBone bone = WORN[type.ordinal()];
        if (bone == null) {
            Identifier id = SelvitecMaxMod.id("entity/sunmask_worn_" + type.name);
            BakedGeoModel model = GeckoLibResources.getBakedModels().getModel(id);
            bone = model.getBone(WORN_ROOT).orElse(null);
            WORN[type.ordinal()] = bone;
        }
        return bone;
    }

    /** Renders one worn-mask bone subtree at the pose the submit task set up. */
    private static final class Writer implements SubmitNodeCollector.CustomGeometryRenderer {

        /**
         * A private stack, reused across renders and reseeded from the submitted pose on each one.
         */
        private final PoseStack stack = new PoseStack();
        private final Quaternionf rotation = new Quaternionf();

        GeoBone root;
        int light;

        @Override
        public void render(PoseStack.Pose pose, VertexConsumer buffer) {
            // Seed the local stack with the submitted pose.
            stack.last().set(pose);
            bone(root, buffer);
        }

        private void bone(GeoBone bone, VertexConsumer buffer) {
            stack.pushPose();
            // The bone named "mask" always passes through the pivot block so it can be scaled to
            // 0.9. Other bones use the block only when they carry a base rotation.
            boolean scaled = WORN_MASK.equals(bone.name());
            if (scaled || bone.baseRotX() != 0 || bone.baseRotY() != 0 || bone.baseRotZ() != 0) {
                bone.translateToPivotPoint(stack);
                stack.rotate(rotation.rotationZYX(
                        bone.baseRotZ(), bone.baseRotY(), bone.baseRotX()));
                if (scaled) stack.scale(WORN_MASK_SCALE, WORN_MASK_SCALE, WORN_MASK_SCALE);
                bone.translateAwayFromPivotPoint(stack);
            }
            if (bone instanceof CuboidGeoBone cuboid) {
                for (GeoCube cube : cuboid.cubes) {
                    // A colour of -1 sets every ARGB bit, so the cubes are drawn untinted and
                    // fully opaque.
                    cube.render(stack, buffer, light, OverlayTexture.NO_OVERLAY, -1);
                }
            }
            // The walk is depth-first, and push/pop makes each child inherit its parent's
            // transform without leaking it to siblings.
            for (GeoBone child : bone.children()) bone(child, buffer);
            stack.popPose();
        }
    }
}

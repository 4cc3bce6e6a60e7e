// Stand-in for Minecraft's EntityRenderer: copies an entity into its render state and submits what to draw; the base draws nothing itself.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Copies the entity's interpolated position, size, age and visibility. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.isInvisible = entity.isInvisible();
        state.isDiscrete = entity.isDiscrete();
        state.shadowRadius = shadowRadius;
        state.boundingBox = entity.getBoundingBox();
    }

    /** The base submits nothing: name tags and leashes are the game's, not drawn here. */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }

    /** Within the view distance and, when culled, with its box in view (the stand-in sees everything). */
    public boolean shouldRender(T entity, net.minecraft.client.renderer.culling.Frustum frustum, double camX, double camY, double camZ) {
        if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(camX, camY, camZ))) {
            return false;
        }
        return !affectedByCulling(entity) || frustum == null || frustum.isVisible(getBoundingBoxForCulling(entity));
    }

    protected boolean affectedByCulling(T entity) {
        return true;
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox();
    }

    /** Block light at the entity (the stand-in has no light engine: full light). */
    protected int getBlockLightLevel(T entity, net.minecraft.core.BlockPos pos) {
        return 15;
    }

    protected int getSkyLightLevel(T entity, net.minecraft.core.BlockPos pos) {
        return 15;
    }

    /** The culling box at a partial tick; the entity's box by default. */
    protected AABB getBoundingBoxForCulling(T entity, float partialTick) {
        return getBoundingBoxForCulling(entity);
    }

    /** How far the entity is drawn from its position (crouching players sink a little). */
    public net.minecraft.world.phys.Vec3 getRenderOffset(S state) {
        return net.minecraft.world.phys.Vec3.ZERO;
    }
}

/*
 * Draws a living entity on the client as if it were another entity. entityMap decides, for each
 * actor, which entity it should look like and stores that in actuals. The render-state modifier
 * copies the choice and the actor id into each frame's render state. renderEntity then reads that
 * data, reuses or builds a proxy entity of the disguise's type, copies the actor's position and
 * pose onto it, and submits the proxy's render in place of the actor's. A thread-local flag stops
 * the proxy's own render event from being disguised again.
 */
package com.selvitec.arcana.client;

import com.google.common.reflect.TypeToken;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;
import com.selvitec.arcana.platform.event.RenderLivingEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.squid.Squid;

public class ActingClientEffect {
    /**
     * Maps each actor to the entity it should be drawn as. entityMap writes it and the
     * render-state modifier reads it; an actor with no entry renders normally.
     */
    public static HashMap<LivingEntity, LivingEntity> actuals = new HashMap<>();
    /**
     * Proxy entities cached by actor entity id. An entry is reused only while its stored target
     * UUID still matches the current disguise.
     */
    private static final Map<Integer, CachedRenderProxy> renderProxies = new HashMap<>();
    /**
     * True only while a disguise proxy is being submitted on this thread, so the nested Pre event
     * fired for the proxy is ignored.
     */
    private static final ThreadLocal<Boolean> RENDERING_DISGUISE = ThreadLocal.withInitial(() -> false);
    /**
     * Render-state slots that carry the disguise target and the actor id from extraction to
     * renderEntity.
     */
    public static final RenderStateDataKey<LivingEntity> ACTING_RENDER_TARGET = RenderStateDataKey.create(
            () -> Identifier.fromNamespaceAndPath("selvitec", "acting_render_target").toString()
    );
    public static final RenderStateDataKey<Integer> ACTING_ACTOR_ID = RenderStateDataKey.create(
            () -> Identifier.fromNamespaceAndPath("selvitec", "acting_actor_id").toString()
    );

    /**
     * Refreshes one actor's disguise entry, and only on the client side.
     */
    public static void entityMap(LivingEntity entity) {
        if (entity.level().isClientSide()) {
            // When the tint flag is set, every actor gets a squid disguise, whether or not it has
            // the acting effect.
            if (ClientHandler.tint) {
                actuals.put(entity, new Squid(EntityTypes.SQUID, Minecraft.getInstance().level));
            } else if (EffectUtil.hasBuff(entity, ModEffects.ACTING.getDelegate())) {
                // The acting effect stores which entity to imitate in the actor's arcana data; if
                // that no longer resolves to a living entity, the mapping and its cached proxy are
                // both dropped.
                var arcana = Utils.getLivingArcana(entity);
                var le = entity.level().getEntity(arcana.getActing());
                if (le instanceof LivingEntity) {
                    if (actuals == null) {
                        actuals = new HashMap<>();
                    }

                    actuals.put(entity, (LivingEntity) le);
                } else {
                    actuals.remove(entity);
                    renderProxies.remove(entity.getId());
                }
            } else {
                actuals.remove(entity);
                renderProxies.remove(entity.getId());
            }
        }
    }

    /**
     * Registers a modifier for living-entity renderers. On each extraction it stores the actor's
     * mapped target, or null when there is none, together with the actor's id.
     */
    public static void registerActingRenderState(RegisterRenderStateModifiersEvent event) {
        event.registerEntityModifier(new TypeToken<LivingEntityRenderer<LivingEntity, LivingEntityRenderState, ?>>() {
                }, (entity, renderState) -> {
                    var target = actuals.get(entity);
                    renderState.setData(ACTING_RENDER_TARGET, target);
                    renderState.setData(ACTING_ACTOR_ID, entity.getId());
                }
        );
    }

    /**
     * Cancels the actor's normal render and draws its disguise instead. Any exception is
     * swallowed; because cancellation happens only after the proxy is submitted, a failure leaves
     * the actor drawn as itself.
     */
    public static void renderEntity(RenderLivingEvent.Pre event) {
        // Skip the nested render of the disguise itself
        if (RENDERING_DISGUISE.get()) return;
        LivingEntity disguiseTarget = event.getRenderState().getData(ACTING_RENDER_TARGET);

        if (disguiseTarget != null) {
            var actorEntityId = event.getRenderState().getData(ACTING_ACTOR_ID);
            // A missing id becomes -1, and getOrCreateRenderProxy never caches under a negative
            // id, so such a proxy is rebuilt on every frame.
            int actorId = actorEntityId == null ? -1 : actorEntityId;
            LivingEntity renderProxy = getOrCreateRenderProxy(actorId, disguiseTarget);
            if (renderProxy == null) return;

            try {
                updateRenderProxy(renderProxy, disguiseTarget);
                applyActorPose(event.getRenderState(), renderProxy);

                var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
                EntityRenderState disg = dispatcher.extractEntity(renderProxy, event.getPartialTick());
                if (disg instanceof LivingEntityRenderState disgState) {
                    var actorState = event.getRenderState();
                    // The proxy is not ticked, so its own walk values would stay still; copying
                    // the actor's values makes the disguise's legs follow the actor's movement.
                    disgState.walkAnimationPos = actorState.walkAnimationPos;
                    disgState.walkAnimationSpeed = actorState.walkAnimationSpeed;
                }

                // Builds a fresh camera state from the main camera on each call, which the
                // renderer's submit takes.
                CameraRenderState cameraRenderState = new CameraRenderState();
                Minecraft.getInstance().gameRenderer.mainCamera()
                        .extractRenderState(cameraRenderState, Minecraft.getInstance().getDeltaTracker());

                RENDERING_DISGUISE.set(true);
                try {
                    dispatcher.getRenderer(disg).submit(disg, event.getPoseStack(), event.getSubmitNodeCollector(), cameraRenderState);
                    event.setCanceled(true);
                } finally {
                    // remove() puts the flag back to its initial false even if submit throws.
                    RENDERING_DISGUISE.remove();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns the cached proxy when the target UUID is unchanged. Otherwise it builds a new proxy
     * and overwrites the entry, caching it only for non-negative actor ids.
     */
    private static LivingEntity getOrCreateRenderProxy(int actorId, LivingEntity disguiseTarget) {
        var cached = renderProxies.get(actorId);
        if (cached != null && cached.targetUuid().equals(disguiseTarget.getUUID())) {
            return cached.proxy();
        }

        LivingEntity proxy = createRenderProxy(disguiseTarget);
        if (proxy != null && actorId >= 0) {
            renderProxies.put(actorId, new CachedRenderProxy(disguiseTarget.getUUID(), proxy));
        }
        return proxy;
    }

    /**
     * Players are copied as a RemotePlayer with the same game profile; any other target gets a
     * fresh instance of its entity type. Returns null if that type does not create a LivingEntity.
     */
    private static LivingEntity createRenderProxy(LivingEntity target) {
        LivingEntity proxy;
        if (target instanceof AbstractClientPlayer clientPlayer) {
            proxy = new RemotePlayer((ClientLevel)target.level(), clientPlayer.getGameProfile());
        } else {
            var created = target.getType().create(target.level(), EntitySpawnReason.LOAD);
            if (!(created instanceof LivingEntity livingProxy)) return null;
            proxy = livingProxy;
        }

        return proxy;
    }

    private static void updateRenderProxy(LivingEntity proxy, LivingEntity target) {
        // Copies each equipment slot's stack, so the proxy never holds the target's own item
        // instances.
        for (EquipmentSlot slot : EquipmentSlot.VALUES) {
            proxy.setItemSlot(slot, target.getItemBySlot(slot).copy());
        }

        proxy.hurtTime = target.hurtTime;
        proxy.hurtDuration = target.hurtDuration;
        proxy.deathTime = target.deathTime;

        proxy.setCustomName(target.getCustomName());
        proxy.setCustomNameVisible(target.isCustomNameVisible());
    }

    private static void applyActorPose(LivingEntityRenderState actorState, LivingEntity proxy) {
        // The yaw bodyRot + yRot is used for the entity and the head, while the body keeps bodyRot
        // alone.
        proxy.snapTo(actorState.x, actorState.y, actorState.z, actorState.bodyRot + actorState.yRot, actorState.xRot);

        // Setting the previous-tick fields equal to the current ones means interpolation by
        // partial tick gives exactly the actor's pose, not a blend from an older position.
        proxy.xo = proxy.xOld = actorState.x;
        proxy.yo = proxy.yOld = actorState.y;
        proxy.zo = proxy.zOld = actorState.z;
        proxy.yRotO = actorState.bodyRot + actorState.yRot;
        proxy.xRotO = actorState.xRot;

        proxy.setYRot(actorState.bodyRot + actorState.yRot);
        proxy.setXRot(actorState.xRot);
        proxy.setYHeadRot(actorState.bodyRot + actorState.yRot);
        proxy.yHeadRotO = actorState.bodyRot + actorState.yRot;
        proxy.setYBodyRot(actorState.bodyRot);
        proxy.yBodyRotO = actorState.bodyRot;

        // In tint mode the proxy is lifted one block, and its old y is reset so it does not
        // interpolate from below.
        if (ClientHandler.tint) {
            proxy.setPos(proxy.getX(), proxy.getY() + 1, proxy.getZ());
            proxy.yo = proxy.yOld = proxy.getY();

            if (proxy instanceof Squid squid) {
                // Tentacles swing in a triangle wave. For example, if the mod gives 100, that is
                // over 90, so it becomes 180 − 100 = 80, and 270 + 80 = 350; the angle therefore
                // stays between 270 and 360 degrees and is used negated, in radians, for both old
                // and current values.
                float angle = Utils.mod(proxy.level().getGameTime(), 180);
                angle = 270 + (angle > 90 ? 180 - angle : angle);
                squid.oldTentacleAngle = (float) Math.toRadians(-angle);
                squid.tentacleAngle = (float) Math.toRadians(-angle);
            }
        }
    }

    public static void renderEntityStatic(LivingEntity actor, LivingEntity entityIn, double xIn, double yIn, double zIn, float rotationYawIn, float partialTicks, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
    }

    /**
     * Ties a proxy to the UUID of the target it was built from, for the cache check above.
     */
    private record CachedRenderProxy(UUID targetUuid, LivingEntity proxy) {
    }
}

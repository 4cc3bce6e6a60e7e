package com.selvitec.arcana.render.overlay;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.containers.ScrollCaseItemAccessItemHandler;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.item.spells.exchange.ImmunityExchangeSpellScroll;
import com.selvitec.arcana.item.spells.familiar.PossessEntitySpellScroll;
import com.selvitec.arcana.item.spells.mystic.DamageReplicationSpellScroll;
import com.selvitec.arcana.item.spells.projection.InnerRealmSpellScroll;
import com.selvitec.arcana.item.spells.projection.ProjectionSpellScroll;
import com.selvitec.arcana.item.spells.projection.ProximityProjection.ProximityProjectionKeys;
import com.selvitec.arcana.item.spells.secret.BindingVowSpellScroll;
import com.selvitec.arcana.item.spells.secret.RetributionSpellScroll;
import com.selvitec.arcana.item.spells.secret.fogveil.Fogveil;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.platform.event.RenderLevelStageEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class RenderSelectedEntity {
    static Identifier loc = Identifier.fromNamespaceAndPath("selvitec", "textures/particle/white_magic_particle1.png");

    public static Entity currentSelected = null;
    public static Entity secondSelected = null;

    public static long selectionKeyPress = 0;
    public static void selectedEntity(Entity camera) {
        if (camera instanceof Player player) {
            HashSet<Utils.ARCANA_SELECTION> set = shouldRenderSelected(player);
            if (set.size() > 0) {
                // While the key is held, the first pick is locked in. After the hold count passes
                // the configured hold time, the cursor target becomes the second selection.
                if (set.contains(Utils.ARCANA_SELECTION.SELECTIVE_DISPLACEMENT) && Keybinds.selectiveDisplacement.isDown()) {
                    selectionKeyPress++;

                    if (currentSelected == null) {
                        currentSelected = Utils.selectEntityNearCursor(player, getDistance(set), player.level(),
                                a -> Utils.getPredicate(set,a,player), Utils.nearAllowed(set));
                    } else {
                        if (selectionKeyPress > MTConfig.SELECTIVE_DISPLACEMENT_HOLD_TIME) {
                            secondSelected = Utils.selectEntityNearCursor(player, getDistance(set), player.level(),
                                    a -> Utils.getPredicate(set,a,player), Utils.nearAllowed(set));
                        }

                    }
                } else {
                    // Without the key held, the first selection is re-picked each call and the
                    // second one is left as it is.
                    currentSelected = Utils.selectEntityNearCursor(player, getDistance(set), player.level(),
                            a -> Utils.getPredicate(set,a,player), Utils.nearAllowed(set));
                }
            } else {
                // No selection source is active, so both targets are dropped.
                currentSelected = null;
                secondSelected = null;
            }
        }
    }

    public static void renderSelectedEntity(RenderLevelStageEvent event) {

        PoseStack matrix = event.getPoseStack();


        Entity camera = Minecraft.getInstance().getCameraEntity();
        float partialTicks =  Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);

        var buffer = ArcanaRenderBuffers.bufferSource();

            if (MTConfig.SHOW_SELECTED_ENTITY && camera instanceof Player player) {

                if (currentSelected != null) {

                    // Entities invisible to the viewing player get no marker.
                    if (!currentSelected.isInvisibleTo(player))
                        renderSelection(matrix, buffer, partialTicks, currentSelected, player);
                }

                if (secondSelected != null) {
                    if (!secondSelected.isInvisibleTo(player))
                        renderSelection(matrix, buffer, partialTicks, secondSelected, player);
                }
            }
    }

    public static void renderSelection(PoseStack matrix, MultiBufferSource.BufferSource buffer, float partialTicks, Entity e, Player player) {
        Vec3 proj = Minecraft.getInstance().gameRenderer.mainCamera().position();

        double d3 = proj.x;
        double d4 = proj.y;
        double d5 = proj.z;

        Vec3 center = e.getBoundingBox().getCenter();
        Vec3 diff =  center.subtract(e.position());
        Vec3 prev = new Vec3(e.xo, e.yo, e.zo);
        prev = prev.add((diff));

        // Blends from the previous tick's position, shifted by the current box-centre offset,
        // toward the current centre, so the ring tracks the body centre smoothly between ticks.
        double d0 = prev.x + (center.x - prev.x) * partialTicks;
        double d1 = prev.y + (center.y - prev.y) * partialTicks;
        double d2 = prev.z + (center.z - prev.z) * partialTicks;

        matrix.pushPose();
        // The pose stack is camera-relative, so the world position is offset by the camera
        // position before drawing.
        matrix.translate(d0-d3,
                d1-d4,
                d2-d5);

        if (player != null) {
            float yaw = player.yRotO + (player.yRot-player.yRotO) * partialTicks;
            float pitch = player.xRotO + (player.xRot-player.xRotO) * partialTicks;

            // Turning by the inverse yaw around Y and then by pitch + 90 around X tilts the ring's
            // XZ plane to face the viewer's look direction.
            RenderUtils.rotateQ(360F-yaw, 0, 1.0F,  0, matrix);
            RenderUtils.rotateQ(pitch+90, 1.0F, 0, 0, matrix);

            matrix.scale(0.5f, 0.5f, 0.5f);

            int space = 20;
            int separators = 4;
            int degrees = 360/separators;

            // (gameTime % 360) * 2 runs 0..718 degrees, one turn every 180 ticks. The wrap from
            // 718 to 0 equals 720, a whole number of turns, so the spin has no jump.
            RenderUtils.rotateQ((player.level().getGameTime()%360) * (2L), 0, 1.0F,  0, matrix);

            // Draws four arcs, each turned a further 90 degrees and spanning 90 - 20 = 70 degrees,
            // which leaves four 20-degree gaps.
            for(int i = 1; i < separators+1; ++i) {
                RenderUtils.rotateQ((degrees), 0, 1.0F,  0, matrix);
                RenderType type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesNoDepthTriangleStripRenderType("selected_entity",RenderUtils.beam,0));

                renderArc(matrix, buffer, 0.0, 0.0f, 1.0f, 0.16f, 128, 240, 240, 1f,0.8f,0.7f,0.6f, type, (degrees)-space, 0);
                RenderUtils.conditionalBatchEnder(type,buffer);

                type = ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createScopedRunesNoDepthTriangleStripRenderType("selected_entity_inner",RenderUtils.beam,0));
                // The narrower white band (0.12) is drawn after the wider tinted band (0.16), so
                // it sits on top as a bright core.
                renderArc(matrix, buffer, 0.0, 0.0f, 1.0f, 0.12f, 128, 240, 240, 1f,1f,1f,1f, type, (degrees)-space, 0);
                RenderUtils.conditionalBatchEnder(type,buffer);
            }
        }

        matrix.popPose();
    }

    /**
     * Gathers selection sources from the main hand, the offhand and the active scroll case slot
     * (only slots 0 to 2). The set removes duplicates.
     */
    public static HashSet<Utils.ARCANA_SELECTION> shouldRenderSelected(Player player) {
        ItemStack mainhand = player.getMainHandItem();
        Item item = mainhand.getItem();

        Item item2 = player.getOffhandItem().getItem();
        Item item3 = null;

        if (mainhand.getItem() instanceof ScrollCase) {
            ScrollCaseItemAccessItemHandler inventory = Utils.getMCInventory(mainhand);

            if (inventory != null) {
                int slot = ScrollCase.getSlot(mainhand);

                if (slot >= 0 && slot < 3) {
                    ItemStack ammo = inventory.getStackInSlot(mainhand, slot);
                    item3 = ammo.getItem();
                }
            }
        }

        HashSet<Utils.ARCANA_SELECTION> set = shouldRenderSelected(player, item);

        set.addAll(shouldRenderSelected(player, item2));
        // item3 stays null unless a scroll case slot resolved. The per-item check still adds the
        // effect-based entries for it.
        set.addAll(shouldRenderSelected(player, item3));

        return set;
    }

    public static HashSet<Utils.ARCANA_SELECTION> shouldRenderSelected(Player player, Item item) {
        HashSet<Utils.ARCANA_SELECTION> set = new HashSet<>();

        // Effect-based entries are added whatever the item is.
        if (EffectUtil.hasBuff(player, ModEffects.SELECTIVE_DISPLACEMENT.getDelegate()) && !EffectUtil.hasBuff(player, ModEffects.SELECTIVE_DISPLACEMENT_COOLDOWN.getDelegate()))
            set.add(Utils.ARCANA_SELECTION.SELECTIVE_DISPLACEMENT);

        if (EffectUtil.hasBuff(player, ModEffects.INSIGHT.getDelegate()))
            set.add(Utils.ARCANA_SELECTION.INSIGHT);

        if (item instanceof ProjectionSpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_PROJECTION);

        if (item instanceof RetributionSpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_RETRIBUTION);

        if (item instanceof ImmunityExchangeSpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_IMMUNITY_EXCHANGE);

        if (item instanceof PossessEntitySpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_POSSESS_ENTITY);

        if (item instanceof DamageReplicationSpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_DAMAGE_REPLICATION);

        if (item instanceof BindingVowSpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_BINDING_VOW);

        if (item instanceof InnerRealmSpellScroll)
            set.add(Utils.ARCANA_SELECTION.SCROLL_INNER_REALM);

        if (item instanceof Fogveil)
            set.add(Utils.ARCANA_SELECTION.FOGVEIL_FOG);

        if (item instanceof ProximityProjectionKeys)
            set.add(Utils.ARCANA_SELECTION.WEAPON);


        return set;
    }

    public static int getDistance(HashSet<Utils.ARCANA_SELECTION> set) {

        // Selective displacement range takes precedence whenever it is present in the set.
        return set.contains(Utils.ARCANA_SELECTION.SELECTIVE_DISPLACEMENT) ? MTConfig.SELECTIVE_DISPLACEMENT_RANGE : MTConfig.GLOBAL_LOOK_RANGE;
    }

    public static RenderType renderArc(PoseStack matrix, MultiBufferSource.BufferSource buffer,
                                       double cy, float flatness, float radius, float heightRange, int num_segments, int lx, int ly, float r, float g, float b, float a, RenderType type, float arcfinish, float anglestart) {

        matrix.pushPose();
        Matrix4f positionMatrix = matrix.last().pose();

        var bb = buffer.getBuffer(type);

        // The step angle is 2π / num_segments. For 128 segments that is about 2.81 degrees.
        double theta = (6.2831852 / num_segments);
        // The outer edge lies heightRange beyond the inner edge, tilted by flatness degrees. With
        // flatness 0, q = 0 and p = radius + heightRange, which gives a flat ring, e.g. 1.0 to
        // 1.16.
        double q = heightRange*(Math.sin(EffectUtil.toRad(flatness)));
        double p = radius+heightRange*(Math.cos(EffectUtil.toRad(flatness)));;

        double stop = EffectUtil.toRad(arcfinish);

        double x = 0;   // initialize loop
        double y = 0;
        double z = 0;

        double xb = 0;
        double yb = 0;
        double zb = 0;

        float circle_b = 0.0f;
        float squeeze = 3.0f;

        float texx = 0.0f;

        for (int i = 0; i < num_segments + 1; i++) {

            // The texture repeats about squeeze (3) times over the full circle. Each step adds 3 /
            // (num_segments + 1), about 0.023 for 128 segments.
            texx += (squeeze*1.0f / (num_segments+1));

            // texture coordinate wrapped: restart the strip at u = 0 from the previous edge
            if (texx >= 1.0f) {
                // num_segments must exceed 2. Otherwise the first step already reaches 1 and the
                // restart pair is emitted at the origin.
                texx = (squeeze*1.0f / (num_segments+1));


                bb.addVertex(
                        positionMatrix,
                        (float) x,
                        (float) y,
                        (float) z
                )
                        .setColor(r, g, b, a)
                        .setUv(0, 0)
                        .setUv2(lx, ly);

                bb.addVertex(
                        positionMatrix,
                        (float) xb,
                        (float) yb,
                        (float) zb
                )
                        .setColor(r, g, b, a)
                        .setUv(0, 1)
                        .setUv2(lx, ly);

            }

            double tt = i * theta;

            x = -radius * Math.sin(tt);
            y = cy;
            z = radius * Math.cos(tt);

            xb = -p * Math.sin(tt);
            yb = cy - q;
            zb = p* Math.cos(tt);

            bb.addVertex(
                    positionMatrix,
                    (float) x,
                    (float) y,
                    (float) z
            )
                    .setColor(r, g, b, a)
                    .setUv(texx, 0)
                    .setUv2(lx, ly);

            bb.addVertex(
                    positionMatrix,
                    (float) xb,
                    (float) yb,
                    (float) zb
            )
                    .setColor(r, g, b, a)
                    .setUv(texx, 1)
                    .setUv2(lx, ly);

            // The check follows the vertex pair, so the arc overshoots stop by less than one step.
            // For 70 degrees at 128 segments, i stops at 25, which is about 70.3 degrees.
            if (tt > stop)
                break;
        }
        buffer.endBatch(type);
        matrix.popPose();

        return type;
    }
}

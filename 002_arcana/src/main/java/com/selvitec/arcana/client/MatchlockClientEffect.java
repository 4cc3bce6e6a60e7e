/*
 * Client-side targeting and firing for the Matchlock item, with all state held in the static
 * targets list. Given the local player, matchlockAutoTargetMode gathers up to eight living
 * entities near the cursor while the item is in use in mode 0 and asks the server to create beams
 * to the new ones. In modes 1 and 2 it keeps a single candidate until the stack records a selected
 * target. matchlockClick passes mouse presses to matchlockAimFireHandler, which sends fire or
 * set-target packets and cancels the click when it was used. displayAutoTargetsCrosshairs draws a
 * rotating reticle over every held target during level rendering.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.networking.MatchlockBeamCreatePacket;
import com.selvitec.arcana.networking.MatchlockSetTargetPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.client.render.ArcanaRenderBuffers;
import com.selvitec.arcana.platform.client.render.MultiBufferSource;
import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.platform.event.RenderLevelStageEvent;
import com.selvitec.arcana.render.ArcaneCircleRenderType;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.item.PactbreakerRenderer;
import com.selvitec.arcana.render.overlay.RenderSelectedEntity;
import com.selvitec.arcana.tile.exchange.ContractArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class MatchlockClientEffect {
    /**
     * Shared by every method here, and null means no targeting session. isMatchlockTargetable
     * calls contains on it, so it must be non-null before that predicate runs.
     */
    public static ArrayList<Entity> targets = null;
    /**
     * Set when mode 0 adds entities, so that one CREATE_BEAM packet goes out for the whole batch,
     * then reset.
     */
    public static boolean targetsHasChanged = false;

    public static void matchlockClick(InputEvent.MouseButton.Pre event) {
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            // A true result means the press was used for firing or targeting, so the event is
            // cancelled and the normal click handling does not run.
            if(matchlockAimFireHandler(player, event.getButton())) {
                event.setCanceled(true);
            }
        }
    }

    public static boolean matchlockAimFireHandler(Player player, int button) {
        boolean ret = false;
        // A binding code of 0 is replaced with the left mouse button before the comparison below.
        if (Keybinds.fireMatchlock.key.getValue() == 0) {
            Keybinds.fireMatchlock.setKey(InputConstants.getKey("key.mouse.left"));
        }

        if (button == Keybinds.fireMatchlock.key.getValue() && player.isUsingItem()) {
            ItemStack stack = player.getUseItem();
            if (stack.getItem() instanceof Matchlock) {
                // Every fire press while a Matchlock is in use sends FIRE_GUN. In mode 0 with held
                // targets a FIRE_BEAM follows and the click is consumed.
                PacketHandler.sendToServer(new MatchlockBeamCreatePacket(new ArrayList<>(), MatchlockBeamCreatePacket.MatchlockFirePacket.FIRE_GUN));
                if (targets != null && !targets.isEmpty() && Utils.getMode(stack) == 0) { //basic targeting beam active
                    PacketHandler.sendToServer(new MatchlockBeamCreatePacket(new ArrayList<>(), MatchlockBeamCreatePacket.MatchlockFirePacket.FIRE_BEAM));
                    ret = true;
                }
            }
            // Modes 1 to 3 with at least one held target send another FIRE_GUN and consume the
            // click. Without targets the click passes through.
            if (stack.getItem() instanceof Matchlock && (Utils.getMode(stack) == 1 || Utils.getMode(stack) == 2 || Utils.getMode(stack) == 3) && targets != null && !targets.isEmpty()) { //basic targeting fire active
                PacketHandler.sendToServer(new MatchlockBeamCreatePacket(new ArrayList<>(), MatchlockBeamCreatePacket.MatchlockFirePacket.FIRE_GUN));
                ret = true;
            }
        }
        // Button 1 is the right mouse button in GLFW numbering. In modes 1 and 2 it sends the
        // first held target's id as the chosen target, and it reads the main-hand stack because
        // the item need not be in use.
        if (button == 1) {
            ItemStack stack = player.getMainHandItem();
            if (stack.getItem() instanceof Matchlock && (Utils.getMode(stack) == 1 || Utils.getMode(stack) == 2) && targets != null && !targets.isEmpty()) {
                PacketHandler.sendToServer(new MatchlockSetTargetPacket(targets.getFirst().getId()));
            }
        }
        return ret;
    }

    public static void matchlockAutoTargetMode(Player player) {
        // The eight-target cap applies to mode 0 only. The distance and angle limits are passed to
        // Utils.selectEntitiesNearCursor in both modes.
        final int MAX_MATCHLOCK_AUTO_TARGETS = 8;
        final double MATCHLOCK_DISTANCE = 50;
        final double MATCHLOCK_LOOK_ANGLE = 80;
        if (player != null) {
            if (player.isUsingItem()) {
                ItemStack stack = player.getUseItem();
                if (stack.getItem() instanceof Matchlock  && Utils.getMode(stack) == 0) {
                    // Created lazily so that isMatchlockTargetable can call contains, which keeps
                    // entities that are already held from being picked twice.
                    if (targets == null) {
                        targets = new ArrayList<>();
                    }
                    if (targets.size() < MAX_MATCHLOCK_AUTO_TARGETS) {
                        ArrayList<Entity> select = Utils.selectEntitiesNearCursor(MAX_MATCHLOCK_AUTO_TARGETS, player, MATCHLOCK_DISTANCE, MATCHLOCK_LOOK_ANGLE, player.level(), (e) -> MatchlockClientEffect.isMatchlockTargetable(player.level(), player, e), true);
                        ArrayList<Integer> createBeam = new ArrayList<>();
                        if (!select.isEmpty()) {
                            // Takes only as many candidates as still fit. With 5 held and 6
                            // candidates, subList(0, min(6, 8 - 5)) adds 3; the outer Math.max
                            // keeps the bound from going negative.
                            for(Entity e : select.subList(0, Math.max(0, Math.min(select.size(), Math.min(select.size(), MAX_MATCHLOCK_AUTO_TARGETS - targets.size()))))) {
                                targets.add(e);
                                targetsHasChanged = true;
                                createBeam.add(e.getId());
                            }
                        }
                        if (targetsHasChanged) {
                            // The packet lists only the ids added in this call, not the whole
                            // target set.
                            PacketHandler.sendToServer(new MatchlockBeamCreatePacket(createBeam, MatchlockBeamCreatePacket.MatchlockFirePacket.CREATE_BEAM));
                            targetsHasChanged = false;
                        }
                    }
                }
            }
            else {
                ItemStack stack = player.getMainHandItem();
                if (stack.getItem() instanceof Matchlock) {
                    if (Utils.getMode(stack) == 1 || Utils.getMode(stack) == 2) {
                        // Re-picks the single nearest candidate on each call until the stack
                        // stores a selected target above 0. After that the last list is kept.
                        if (Matchlock.getSelectedTarget(stack) <= 0) {
                            // An empty list is installed first because the predicate passed to
                            // selectEntitiesNearCursor reads targets.
                            targets = new ArrayList<>();
                            ArrayList<Entity> select = Utils.selectEntitiesNearCursor(1, player, MATCHLOCK_DISTANCE, MATCHLOCK_LOOK_ANGLE, player.level(), (e) -> MatchlockClientEffect.isMatchlockTargetable(player.level(), player, e), true);
                            targets = select;
                        }
                    }
                    else {
                        clearTargets();
                    }
                }
                else {
                    clearTargets();
                }
            }
        }
    }

    /**
     * Ends the session by nulling the list. An already empty list is left as it is.
     */
    public static void clearTargets() {
        if (targets != null && !targets.isEmpty()) {
            targets = null;
        }
    }

    /**
     * Draws one reticle per held target, and only when the camera entity is a Player, because that
     * player's look angles orient each reticle.
     */
    public static void displayAutoTargetsCrosshairs(RenderLevelStageEvent event) {
        Entity camera = Minecraft.getInstance().getCameraEntity();
        float partialTicks = Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
        MultiBufferSource.BufferSource buffer = ArcanaRenderBuffers.bufferSource();
        if (targets != null && !targets.isEmpty()) {
            for(Entity e : targets) {
                if (camera instanceof Player c) {
                renderSelection(event.getPoseStack(), buffer, partialTicks, e, c);
                }
            }
        }
    }

    /**
     * Places the reticle at the target's bounding-box centre, interpolated between last tick and
     * this one and offset by the camera position. It then turns toward the viewing player and
     * draws a cross, eight arc segments and two counter-rotating rune rings.
     */
    public static void renderSelection(PoseStack matrix, MultiBufferSource.BufferSource buffer, float partialTicks, Entity e, Player player) {
        Vec3 cameraPos = Minecraft.getInstance().gameRenderer.mainCamera().position();
        double cameraX = cameraPos.x;
        double cameraY = cameraPos.y;
        double cameraZ = cameraPos.z;

        Vec3 center = e.getBoundingBox().getCenter();
        // diff is the centre's offset from the entity position, so adding it to the previous
        // position gives last tick's centre. For example, centre y 64.9 with y 64 and yo 63 gives
        // a previous centre of 63.9, and at partialTicks 0.5 drawY is 64.4.
        Vec3 diff = center.subtract(e.position());
        Vec3 prev = new Vec3(e.xo, e.yo, e.zo);
        prev = prev.add(diff);
        double drawX = prev.x + (center.x - prev.x) * partialTicks;
        double drawY = prev.y + (center.y - prev.y) * partialTicks;
        double drawZ = prev.z + (center.z - prev.z) * partialTicks;

        matrix.pushPose();
        matrix.translate(drawX - cameraX, drawY - cameraY, drawZ - cameraZ);
        if (player != null) {
            float yaw = player.yRotO + (player.yRot - player.yRotO) * partialTicks;
            float pitch = player.xRotO + (player.xRot - player.xRotO) * partialTicks;
            // Yaw about Y, then pitch plus 90 about X, turns the pieces, which lie in the local XZ
            // plane, toward the viewer.
            RenderUtils.rotateQ(360.0F - yaw, 0.0F, 1.0F, 0.0F, matrix);
            RenderUtils.rotateQ(pitch + 90.0F, 1.0F, 0.0F, 0.0F, matrix);

            float r = 0.4F;
            float g = 0.8F;
            float b = 0.6F;
            float a = 0.6F;

            final float size = 1F;
            final float len = 1F + 0.42F;
            final float height = 0.04F;
            final int lx = 240;
            final int ly = 240;
            float zindex = 0F;

            renderCrossHairLine(r, g, b,a, size, len, height, lx, ly, zindex, matrix, buffer);
            // The white pass is 0.02 narrower and shorter and sits 0.01 higher on the local Y
            // axis, so it shows as a core inside the coloured line.
            renderCrossHairLine(1F, 1F, 1F, 1F, size, len - 0.02F, height - 0.02F, lx, ly, zindex+0.01F, matrix, buffer);

            // A quarter turn about Y makes the second pair of lines cross the first.
            RenderUtils.rotateQ(90.0F, 0.0F, 1.0F, 0.0F, matrix);

            renderCrossHairLine(r, g, b, a, size, len, height, lx, ly, zindex+0.02F, matrix, buffer);
            renderCrossHairLine(1F, 1F, 1F, 1F, size, len - 0.02F, height - 0.02F, lx, ly, zindex+0.03F, matrix, buffer);

            matrix.scale(0.5F, 0.5F, 0.5F);

            int space = 20;
            int separators = 8;
            // Divides the circle into eight 45-degree slots. Each coloured arc spans 45 - 20 + 5 =
            // 30 degrees and each white arc spans 25, leaving gaps between segments, and the -5
            // rotation shifts where the slots start.
            int degrees = 360 / separators;
            RenderUtils.rotateQ(-5F, 0.0F, 1.0F, 0.0F, matrix);

            for(int i = 1; i < separators + 1; i++) {
                RenderUtils.rotateQ(degrees, 0.0F, 1.0F, 0.0F, matrix);

                RenderType type = ArcaneCircleRenderType.wrapNoDepthLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesNoDepthRenderType(RenderUtils.beam, 0)));
                RenderSelectedEntity.renderArc(matrix, buffer, 0.0, 0.0F, 0.8F, 0.06F, 32, 240, 240, r, g, b, a, type, (float)(degrees - space) + 5, 1.0F);
                RenderUtils.conditionalBatchEnder(type, buffer);
                type = ArcaneCircleRenderType.wrapNoDepthLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesNoDepthRenderType(RenderUtils.beam, 0)));
                RenderSelectedEntity.renderArc(matrix, buffer, 0.01F, 0.0F, 0.8F, 0.04F, 32, 240, 240, 1.0F, 1.0F, 1.0F, 1.0F, type, degrees - space, 0.0F);
                RenderUtils.conditionalBatchEnder(type, buffer);
            }

            r = 1.0F;
            g = 1.0F;
            b = 0.6F;
            // The inner ring turns at 2 degrees per game tick. (time % 360) * 2 wraps at 720, a
            // whole number of turns, so the spin has no visible jump.
            RenderUtils.rotateQ((player.level().getGameTime() % 360L) * 2L, 0.0F, 1.0F, 0.0F, matrix);
            RenderType type = ArcaneCircleRenderType.wrapNoDepthLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesRenderType(RenderUtils.runes, 15)));
            RenderUtils.renderRing(matrix, buffer, 0.0, 0.0F, 0.4F, 0.2F, 32, 240, 240, r, g, b, 1.0F, type);
            RenderUtils.conditionalBatchEnder(type, buffer);
            // Rotations stack, so turning back by 4x leaves the outer ring at -2 degrees per tick.
            // At tick 10 the inner ring is at 20 and the outer ring at -20.
            RenderUtils.rotateQ(-(player.level().getGameTime() % 360L) * 4L, 0.0F, 1.0F, 0.0F, matrix);
            type = ArcaneCircleRenderType.wrapNoDepthLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createRunesRenderType(RenderUtils.runes, 15)));
            RenderUtils.renderRing(matrix, buffer, 0.0, 0.0F, 1.0F, 0.2F, 32, 240, 240, r, g, b, 1.0F, type);
            RenderUtils.conditionalBatchEnder(type, buffer);
        }
        matrix.popPose();
    }

    /**
     * Only living entities that are not immune per ContractArcaneCircleTileEntity and are not
     * already in targets qualify. targets must be non-null when this runs.
     */
    public static boolean isMatchlockTargetable(Level level, Player player, Entity e) {
        return e instanceof LivingEntity && !ContractArcaneCircleTileEntity.isImmuneToSpellClient(player, e) && !targets.contains(e);
    }

    /**
     * Draws one flat quad in the local XZ plane at height zindex, with X scaled by height, Y by
     * size and Z by len, and submits its batch immediately. lx and ly go to setUv2 as lightmap
     * coordinates, and the callers pass 240.
     */
    public static void renderCrossHairLine(float r, float g, float b, float a, float size, float len, float height, int lx, int ly, float zindex, PoseStack matrix, MultiBufferSource.BufferSource buf) {
        RenderType type = ArcaneCircleRenderType.wrapNoDepthLayer(ArcaneCircleRenderType.wrapCullLayer(ArcaneCircleRenderType.createBoxRenderType(PactbreakerRenderer.white, 0)));
        VertexConsumer bb = buf.getBuffer(type);

        matrix.pushPose();
        matrix.scale(height, size, len);
        matrix.pushPose();
        Matrix4f m = matrix.last().pose();
        bb.addVertex(m, -0.5F, zindex, 0.5F).setColor(r, g, b, a).setUv(0.0F, 1.0F).setUv2(lx, ly);
        bb.addVertex(m, 0.5F, zindex, 0.5F).setColor(r, g, b, a).setUv(1.0F, 1.0F).setUv2(lx, ly);
        bb.addVertex(m, 0.5F, zindex, -0.5F).setColor(r, g, b, a).setUv(1.0F, 0.0F).setUv2(lx, ly);
        bb.addVertex(m, -0.5F, zindex, -0.5F).setColor(r, g, b, a).setUv(0.0F, 0.0F).setUv2(lx, ly);
        bb.addVertex(m, -0.5F, zindex, 0.5F).setColor(r, g, b, a).setUv(0.0F, 1.0F).setUv2(lx, ly);
        matrix.popPose();
        buf.endBatch(type);
        matrix.popPose();
    }
}

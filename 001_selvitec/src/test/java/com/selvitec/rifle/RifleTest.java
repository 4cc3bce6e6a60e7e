/*
 * Runs the bolt rifle end to end inside a launched client and server. While the rifle is drawn,
 * the attack key sets a mark; releasing after enough draw fires a BoltShot. The tests then read
 * the server's RifleAim state, the tick rate, hits and carved blocks, and on the client the
 * effects, HUD, hand pose and model rendering. Each test moves the one shared player to its own
 * spot, 200 blocks apart along x near 5000, so craters and shock fronts stay apart. rested waits
 * out an earlier shot before arming again, and letGo ends any draw after each test.
 */
package com.selvitec.rifle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.fx.CasterPose;
import com.selvitec.client.fx.FxManager;
import com.selvitec.client.render.FxRenderer;
import com.selvitec.client.render.PostPass;
import com.selvitec.client.render.ScreenFx;
import com.selvitec.client.rifle.anim.RifleTransforms;
import com.selvitec.client.rifle.fx.RifleCasterPose;
import com.selvitec.client.rifle.fx.RifleChargeEffects;
import com.selvitec.client.rifle.fx.RifleFx;
import com.selvitec.client.rifle.fx.RifleMarkTracker;
import com.selvitec.client.rifle.item.BoltRifleModelRenderer;
import com.selvitec.client.rifle.lib.client.ClientHooks;
import com.selvitec.client.rifle.lib.client.magic.SkillKeys;
import com.selvitec.client.rifle.menu.RifleTuneMenu;
import com.selvitec.creature.CreatureTests;
import com.selvitec.rifle.net.RifleMarkPayload;
import com.selvitec.rifle.shot.BoltShot;
import com.selvitec.rifle.shot.RifleSpell;
import com.selvitec.rifle.shot.RifleSpells;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The bolt rifle: marking, firing, the shot's timeline, footing, the tune menu, the HUD, the frame's effects and the model. */
class RifleTest extends Launched {

    /** The player at x, y, z with the rifle in hand, in creative so that the shock of his own shot spares him. */
    private static ServerPlayer armed(double x, double y, double z) {
        // Instabuild is the creative flag the later checks depend on: the 20-tick recharge that
        // aMarkSetWhileDrawing expects is the creative one.
        player.getAbilities().instabuild = true;
        // snapTo also sets yaw and pitch to 0, so the player faces level along +z, toward the
        // targets placed at greater z, unless a test tilts him.
        player.snapTo(x, y, z, 0, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Rifle.BOLT_RIFLE));
        // One tick lets the held rifle reach the client before it is used.
        Launcher.tick(1);
        return player;
    }

    /** As armed, once an earlier shot's cooldown and effects are over. */
    private static ServerPlayer rested(double x, double y, double z) {
        // Creative while waiting too, so that the shock of an earlier shot spares him.
        player.getAbilities().instabuild = true;
        // Waits in 20-tick steps, at most 60 of them (1200 ticks), while either the server
        // cooldown runs or the client still shows this player's shot. If both are already over,
        // the loop never ticks.
        for (int i = 0; i < 60 && (RifleAim.cooldown(player) > 0 || RifleFx.findShotBy(mc.player.getId()) != null); i++) {
            Launcher.tick(20);
        }
        return armed(x, y, z);
    }

    private static Creeper target(double x, double z) {
        return CreatureTests.spawn(EntityTypes.CREEPER, x, 0, z);
    }

    /** A left click, as the client's attack key gives it; the mark it sets reaches the server a tick later. */
    private static void click() {
        // Down and up within one tick, like a quick click. The two ticks cover both the mark's
        // trip to the server and its sync back to RifleMarkTracker.
        mc.options.keyAttack.setDown(true);
        mc.options.keyAttack.setDown(false);
        Launcher.tick(2);
    }

    @AfterEach
    void letGo() {
        // Releasing even when nothing is drawn keeps a draw from one test out of the next.
        mc.gameMode.releaseUsingItem(mc.player);
        Launcher.tick(1);
    }

    @Test
    void aMarkSetWhileDrawingIsFiredOnReleaseAndErasesItsTarget() {
        ServerPlayer player = rested(5000.5, 0, 5000.5);
        Creeper creeper = target(5000.5, 5020.5);
        // The draw must start before the click, because a mark only counts while drawing.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(2);
        click();
        assertEquals(creeper.getId(), RifleAim.mark(player).entity(), "the server keeps the marked entity");
        assertEquals(creeper.getId(), RifleMarkTracker.getMark(mc.player.getId()).targetId(), "and syncs it back");

        // This adds to the 2 ticks after useItem and the 2 inside click, giving 14 ticks of draw,
        // past the 10-tick minimum.
        Launcher.tick(10);
        mc.gameMode.releaseUsingItem(mc.player);
        Launcher.tick(1);
        assertNull(RifleAim.mark(player), "the mark is used up");
        // The reading is 19, not 20, because one tick has already passed since the release fired.
        assertEquals(19, RifleAim.cooldown(player), "20 ticks to recharge in creative");
        assertNotNull(RifleFx.findShotBy(mc.player.getId()), "the shot reaches the client");
        Launcher.tick(20);
        // The erased creeper may be removed already or still in its death, so either state passes.
        assertTrue(creeper.isRemoved() || creeper.isDeadOrDying(), "the untuned rifle erases");
    }

    @Test
    void aShortDrawShiftAndTheCooldownEachHoldTheShot() {
        ServerPlayer player = rested(5200.5, 0, 5000.5);
        player.setXRot(-90);
        Launcher.tick(1);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        // click's 2 ticks plus the 5 below give 7 ticks of draw, short of the 10 needed, so this
        // release must fire nothing.
        click();
        Launcher.tick(5);
        mc.gameMode.releaseUsingItem(mc.player);
        Launcher.tick(1);
        assertFalse(justFired(player), "under 10 ticks of draw fires nothing");

        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        click();
        assertNotNull(RifleAim.mark(player));
        // A shift press while a mark is held cancels that mark.
        mc.options.keyShift.setDown(true);
        mc.options.keyShift.setDown(false);
        Launcher.tick(2);
        assertNull(RifleAim.mark(player), "shift fizzles the mark");

        click();
        // click's 2 ticks plus these 12 give at least 14 ticks of draw, so this release fires.
        Launcher.tick(12);
        mc.gameMode.releaseUsingItem(mc.player);
        Launcher.tick(1);
        assertTrue(justFired(player));
        // Called directly with a 60-tick draw: the shot above used up the mark, so nothing is left
        // to fire.
        assertFalse(RifleAim.release(player, 60), "no mark, no shot");
        // A mark set straight from a payload leaves the running cooldown as the only reason left
        // to refuse the next release.
        RifleAim.onMark(player, new RifleMarkPayload(3, 5200.5, 300, 5000.5, -1));
        assertFalse(RifleAim.release(player, 60), "recharging");
        Launcher.tick(1);
        // The refusal also sends an overlay message, which reaches the client after a tick. The
        // overlay shows the message key itself, so the test compares its start.
        assertTrue(mc.gui.getOverlayMessage().getString().startsWith("message.selvitec.ultrafast.bolt_rifle.recharging_seconds"));
    }

    /**
     * A shot counts as just fired when the player's newest RifleSpell is under 40 ticks old. A
     * null means he has fired nothing yet.
     */
    private static boolean justFired(ServerPlayer player) {
        RifleSpell newest = RifleSpells.newest(player.getUUID());
        return newest != null && newest.age() < 40;
    }

    @Test
    void aShotHitsItsBlastAtTick18ThenTheShockFrontAndCarvesACrater() {
        ServerPlayer player = rested(5400.5, 0, 5000.5);
        Creeper near = target(5400.5, 5010.5);
        Creeper far = target(5440.5, 5010.5);
        // Fired directly with a 40-tick draw, a tuning clamped from 1 and 15, and an aim point at
        // the near creeper, so no click or mark is needed.
        BoltShot shot = BoltShot.fire(player, 40, RifleTuning.clamped(1, 15), new Vec3(5400.5, 0.8, 5010.5));
        assertTrue(shot.hitIds().isEmpty(), "nothing is hit before impact");
        Launcher.tick(3);
        // While the shot runs and this is the only player, the server drops to 5 ticks per second.
        assertEquals(5, Launcher.server().tickRateManager().tickrate(), 1e-6, "bullet time for the lone player");
        Launcher.tick(10);
        assertEquals(20, Launcher.server().tickRateManager().tickrate(), 1e-6, "and back after tick 12");
        // 3 + 10 + 5 = 18 ticks still leave the near creeper at its full 20 health. The next tick
        // is impact, and 20 − 15 = 5.
        Launcher.tick(5);
        assertEquals(20, near.getHealth(), 1e-6);
        Launcher.tick(1);
        assertEquals(5, near.getHealth(), 1e-6, "timeline tick 18 is impact: the blast deals the tuned 15");
        assertTrue(shot.hitIds().contains(near.getId()));
        // The shock front travels outward over later ticks, so 60 more give it time to reach the
        // creeper 40 blocks further along +x.
        Launcher.tick(60);
        assertTrue(shot.hitIds().contains(far.getId()), "the shock front reaches further out");
        assertTrue(far.getHealth() < 20 && far.getX() > 5441, "and hurts it less, throwing it away from the landing");
        // Air at y -2 under the landing point shows the bowl was cut below ground level.
        assertTrue(level.getBlockState(new BlockPos(5400, -2, 5010)).isAir(), "the crater bowl is cut");
    }

    @Test
    void anAirborneMarkerStandsOnNothingWhileAimingAndAfterHisShot() {
        // Starting 30 blocks up with nothing below, only the cancelled gravity keeps him from
        // falling.
        ServerPlayer player = rested(5600.5, 30, 5000.5);
        player.setXRot(-90);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        click();
        Launcher.tick(10);
        assertEquals(0, player.getAttributeValue(Attributes.GRAVITY), 1e-9, "gravity is cancelled while aiming");
        assertEquals(0, player.fallDistance, 1e-9, "and the fall so far forgiven");
        mc.gameMode.releaseUsingItem(mc.player);
        Launcher.tick(1);
        assertTrue(justFired(player));
        Launcher.tick(60);
        assertEquals(0, player.getAttributeValue(Attributes.GRAVITY), 1e-9, "it holds after the shot");
        // Snapping to ground level counts as landing. Two ticks later gravity is back at 0.08, the
        // attribute's usual value.
        player.snapTo(5600.5, 0, 5000.5, 0, 0);
        Launcher.tick(2);
        assertEquals(0.08, player.getAttributeValue(Attributes.GRAVITY), 1e-9, "landing gives it back");
    }

    @Test
    void theTuneMenuSendsItsPowerToTheServerOnClose() {
        ServerPlayer player = rested(5800.5, 0, 5000.5);
        // Power is read first, so the check below needs only a rise and does not depend on the
        // step size.
        float before = RifleAim.tuning(player).power();
        // Pressing and releasing the menu key opens RifleTuneMenu on the next tick.
        SkillKeys.menu.setDown(true);
        SkillKeys.menu.setDown(false);
        Launcher.tick(1);
        RifleTuneMenu menu = assertInstanceOf(RifleTuneMenu.class, mc.gui.screen());
        // The right arrow raises power by one step. Closing the menu is what sends the new value
        // to the server.
        menu.keyPressed(new KeyEvent(GLFW.GLFW_KEY_RIGHT, 0, 0));
        menu.onClose();
        Launcher.tick(1);
        assertNull(mc.gui.screen());
        assertTrue(RifleAim.tuning(player).power() > before, "one power step up: " + RifleAim.tuning(player).power());
        // The tuning is the client's own; it is stepped back for the other tests.
        menu.keyPressed(new KeyEvent(GLFW.GLFW_KEY_LEFT, 0, 0));
        menu.onClose();
        Launcher.tick(1);
    }

    @Test
    void drawingAMarkBringsUpTheScopeAndChargeHud() {
        rested(6000.5, 0, 5000.5);
        // hudDraws before any draw is the baseline that the charging HUD must exceed.
        int idle = hudDraws();
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        click();
        Launcher.tick(12);
        assertTrue(RifleChargeEffects.isCharging(mc.player));
        assertTrue(hudDraws() > idle, "the scope ring, marker and charge ring are drawn");
    }

    @Test
    void theFrameHooksHideTheHandKickTheViewAndDrawTheShotsPostPasses() {
        ServerPlayer player = rested(6200.5, 0, 5000.5);
        List<String> passes = new ArrayList<>();
        FxRenderer renderer = FxManager.renderer();
        // This renderer only records each post pass's program name, so the test can see which
        // passes a frame asks for without drawing anything.
        FxManager.setRenderer(new FxRenderer() {
            public void render(List<PostPass> frame, ScreenFx screen, Matrix4f projection, Matrix4f view, float time) {
                frame.forEach(pass -> passes.add(pass.program()));
            }
            public void forgetKeptDepth() {}
            public void keepSceneDepth() {}
            public boolean warm(String effect) { return true; }
            public void clearPrograms() {}
        });
        // The finally puts the original renderer back even if an assert fails, so later tests
        // render normally.
        try {
            BoltShot.fire(player, 40, RifleTuning.clamped(1, 15), new Vec3(6200.5, 0.8, 5030.5));
            Launcher.tick(1);
            assertTrue(ClientHooks.handHidden(), "the hand hides as the shot leaves");
            // What SpellFxFrameMixin and SpellFxMatricesMixin call each frame.
            PoseStack view = new PoseStack();
            // Applying the shake at partial tick 0 must move the pose away from identity, which
            // shows the recoil is applied.
            ClientHooks.applyShake(view, 0F);
            assertNotEquals(new Matrix4f(), view.last().pose(), "the recoil kicks the view");
            // capture hands FxManager identity projection and view matrices. render then builds
            // the frame from the eye position and passes its post passes to the recording
            // renderer.
            FxManager.capture(new Matrix4f(), new Matrix4f());
            FxManager.render(mc.player.getEyePosition(), 0F);
            assertTrue(passes.contains("rifle_bolt"), passes.toString());
        } finally {
            FxManager.setRenderer(renderer);
        }
    }

    @Test
    void aHeldRifleRaisesItsHoldersArmsInThirdPerson() {
        armed(6400.5, 0, 5000.5);
        // extractEntity gives the player's render state. The cast holds because the entity is a
        // player.
        AvatarRenderState state = (AvatarRenderState) mc.getEntityRenderDispatcher().extractEntity(mc.player, 0F);
        // The hand pose as RifleAvatarPoseMixin leaves it on the player's render state.
        RifleCasterPose hands = RifleTransforms.computeHandPose(BoltRifleModelRenderer.buildAnimation(mc.player, 0F),
                (float) Math.toRadians(state.xRot), (float) Math.toRadians(state.yRot));
        // hands is computed from the rifle's animation at partial tick 0 and the state's pitch and
        // yaw, turned from degrees to radians.
        state.setData(RifleCasterPose.CASTER_POSE, hands);
        // What CasterPoseMixin asks for at the end of the player model's posing.
        CasterPose pose = FxManager.casterPose(state, 0F);
        // FxManager returns the rifle's hand pose unchanged and at full weight 1.
        assertEquals(hands.getRightX(), pose.rightX());
        assertEquals(hands.getLeftY(), pose.leftY());
        assertEquals(1F, pose.weight());
    }

    @Test
    void theRifleModelIsDrawnInItsPasses() {
        // The renderer is found by the rifle's id, decoded from an empty JSON object and baked
        // with null.
        @SuppressWarnings("unchecked")
        SpecialModelRenderer<Object> renderer = (SpecialModelRenderer<Object>) SpecialModelRenderers.ID_MAPPER
                .getValue(BoltRifleModelRenderer.BOLT_RIFLE_ID).codec().parse(com.mojang.serialization.JsonOps.INSTANCE,
                        new com.google.gson.JsonObject()).getOrThrow().bake(null);
        SubmitNodeStorage drawn = new SubmitNodeStorage();
        // Everything in the fresh storage comes from this one rifle stack.
        renderer.submit(renderer.extractArgument(new ItemStack(Rifle.BOLT_RIFLE)), new PoseStack(), drawn, 0, 0, false, 0);
        // One vertex group for each of the three render types the model submits.
        assertEquals(3, drawn.verticesByType().size(), "cutout, emissive and translucent passes");
        assertTrue(drawn.vertexCount() > 0);
    }
}

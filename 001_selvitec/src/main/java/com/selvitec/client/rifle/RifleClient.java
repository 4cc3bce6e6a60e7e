package com.selvitec.client.rifle;

import com.selvitec.client.cinematic.CutsceneDirector;
import com.selvitec.client.rifle.fx.CameraController;
import com.selvitec.client.rifle.fx.RifleChargeEffects;
import com.selvitec.client.rifle.fx.RifleFootingTracker;
import com.selvitec.client.rifle.fx.RifleFx;
import com.selvitec.client.rifle.fx.RifleHud;
import com.selvitec.client.rifle.fx.RifleMarkTracker;
import com.selvitec.client.rifle.fx.ScopeHud;
import com.selvitec.client.rifle.item.BoltRifleModelRenderer;
import com.selvitec.client.rifle.lib.client.ClientHooks;
import com.selvitec.client.rifle.lib.client.magic.ClientSkills;
import com.selvitec.client.rifle.lib.client.magic.SkillKeys;
import com.selvitec.client.rifle.lib.client.net.RimuNetClient;
import com.selvitec.client.rifle.lib.client.render.PostFx;
import com.selvitec.client.rifle.lib.client.render.ShaderWarmup;
import com.selvitec.client.rifle.menu.RifleTuneMenu;
import com.selvitec.rifle.BoltRifleItem;
import com.selvitec.rifle.RifleSounds;
import com.selvitec.rifle.net.RifleCooldownsPayload;
import com.selvitec.rifle.net.RifleMarkSyncPayload;
import com.selvitec.rifle.net.RifleShotPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/**
 * Client initialization for Bolt Rifle.
 */
@Environment(EnvType.CLIENT)
public final class RifleClient {
    public static void init() {
        // Registers the rifle's key bindings.
        SkillKeys.register();
        // The menu key opens the tune menu while holding a bolt rifle with no screen open.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // The loop drains every queued press, and 'continue' discards presses made when the
            // menu can't open, so they don't fire later.
            while (SkillKeys.menu != null && SkillKeys.menu.consumeClick()) {
                var player = mc.player;
                if (player == null || mc.gui.screen() != null || !BoltRifleItem.holding(player)) continue;
                // When both hands hold a rifle, the main hand wins.
                var stack = player.getMainHandItem().getItem() instanceof BoltRifleItem
                        ? player.getMainHandItem() : player.getOffhandItem();
                RifleTuneMenu.openFor(stack);
            }
        });
        SpecialModelRenderers.ID_MAPPER.put(BoltRifleModelRenderer.BOLT_RIFLE_ID,
                BoltRifleModelRenderer.CODEC);

        // --- Shot packets from the server ---
        RimuNetClient.receive(RifleShotPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RifleFx.onShot(payload)));

        // Cooldowns from the server, applied to the selvitec namespace.
        RimuNetClient.receive(RifleCooldownsPayload.TYPE, (payload, context) ->
                context.client().execute(() -> ClientSkills
                        .apply("selvitec", payload.remaining(), payload.total())));

        // Marks synced from the server.
        RimuNetClient.receive(RifleMarkSyncPayload.TYPE, (payload, context) ->
                context.client().execute(() -> RifleMarkTracker.applySync(payload)));

        // On disconnect, drop the client's shots and marks so a re-join starts clean.
        ClientPlayConnectionEvents.DISCONNECT
                .register((handler, client) -> {
                    // Without this, shots and marks from the old world would keep ticking and
                    // drawing after a re-join.
                    RifleFx.reset();
                    RifleMarkTracker.clearMarks();
                });

        // Marks and footing drift tick at the start of each client tick.
        ClientTickEvents.START_CLIENT_TICK
                .register(RifleMarkTracker::tick);
        // Both run in the same phase; marks tick before drift because they are registered first.
        ClientTickEvents.START_CLIENT_TICK
                .register(RifleFootingTracker::applyDrift);

        // On join, send the current tune to the server.
        ClientPlayConnectionEvents.JOIN
                .register((handler, sender, client) -> RifleTuneMenu.sendTuneToServer());

        // --- Shot effects tick while the game is not paused ---
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Effects freeze while paused instead of advancing.
            if (!mc.isPaused()) RifleFx.tick(mc);
        });

        // The selvitec post effect; live only while a shot or charge effect is active.
        PostFx.register("selvitec", RifleFx::render, RifleFx::setMatrices);
        PostFx.live(
                () -> RifleFx.hasActiveShots() || RifleChargeEffects.isActive());
        PostFx.wardAware("selvitec");
        ShaderWarmup.register("selvitec", RifleFx::isWarmed);

        // Camera hooks: shake, staged pose, hand hiding and turn limiting.
        ClientHooks.shake(RifleFx::applyShake);
        ClientHooks.stage(CameraController::buildCameraPose);
        ClientHooks.hideHand(() -> CameraController.isShaking()
                || CameraController.isFollowing() || CameraController.isShakeActive()
                || RifleFx.isScopeAligned());
        ClientHooks.limitTurn(CameraController::applyLook);

        // --- Register scope/charge HUD, and hide vanilla HUD layers when needed ---
        var rifleHudId = Identifier.fromNamespaceAndPath("selvitec", "rifle");
        // Added last, so it draws above the vanilla layers.
        HudElementRegistry.addLast(rifleHudId, (ctx, tickCounter) -> {
            var partialTicks = tickCounter.getGameTimeDeltaPartialTick(true);
            // While a cutscene hides the HUD, only the director's overlay is drawn.
            if (CutsceneDirector.hideHud()) { CutsceneDirector.renderHud(ctx, partialTicks); return; }
            // Scope and charge HUD are hidden while a shot is in view.
            if (!RifleFx.isShotInView()) {
                ScopeHud.render(ctx, partialTicks);
                RifleHud.renderHud(ctx, partialTicks);
            }
            // Drawn after the scope and charge HUD so the director's overlay sits on top.
            CutsceneDirector.renderHud(ctx, partialTicks);
        });
        // Suppress vanilla HUD layers during cutscenes, in the tune menu and while a shot is in view;
        // the crosshair also hides during camera shake, follow and local marking.
        for (var layer : java.util.List.of(
                VanillaHudElements.HOTBAR,
                VanillaHudElements.CROSSHAIR,
                VanillaHudElements.ARMOR_BAR,
                VanillaHudElements.HEALTH_BAR,
                VanillaHudElements.FOOD_BAR,
                VanillaHudElements.AIR_BAR,
                VanillaHudElements.MOUNT_HEALTH,
                VanillaHudElements.INFO_BAR,
                VanillaHudElements.EXPERIENCE_LEVEL,
                VanillaHudElements.HELD_ITEM_TOOLTIP,
                VanillaHudElements.MOB_EFFECTS,
                VanillaHudElements.CHAT,
                VanillaHudElements.OVERLAY_MESSAGE,
                VanillaHudElements.SCOREBOARD,
                VanillaHudElements.BOSS_BAR)) {
            // The wrapper calls the original layer only when no condition applies; otherwise that
            // layer draws nothing this frame.
            HudElementRegistry.replaceElement(layer, original -> (ctx, tickCounter) -> {
                // Camera shake, follow and local marking hide only the crosshair, not the other
                // layers.
                var isCrosshairBlocked = (layer == VanillaHudElements.CROSSHAIR)
                        && (CameraController.isShaking()
                        || CameraController.isFollowing()
                        || CameraController.isLocalMarking());
                if (!CutsceneDirector.hideHud()
                        && !(Minecraft.getInstance().gui.screen()
                                instanceof RifleTuneMenu)
                        && !isCrosshairBlocked && !RifleFx.isShotInView())
                    original.extractRenderState(ctx, tickCounter);
            });
        }

        // --- Set up client-side hooks for BoltRifleItem ---
        BoltRifleItem.mayStartCharge = RifleClient::startCharge;

        // With a charge starting at tick 100, a release at 109 fizzles and one at 110 does not.
        BoltRifleItem.onClientRelease = releaseTick -> {
            var player = Minecraft.getInstance().player;
            var mark = player == null ? null : RifleMarkTracker.getMark(player.getId());
            // A release within 10 ticks of the charge start plays the fizzle sound.
            if (mark != null && releaseTick - mark.chargeStart() < RifleMath.MIN_RELEASE_TICKS)
                Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(RifleSounds.FIZZLE, 1.0f));
        };

        // The menu key the item names in its tooltip.
        BoltRifleItem.menuKey = () -> SkillKeys.menu == null ? "H" : SkillKeys.name(SkillKeys.menu).getString();
    }

    /**
     * Whether the player may begin a charge: not while their own shot is still
     * within its first ticks. Otherwise the current tune is sent to the server.
     *
     * @return whether the charge may begin
     */
    private static boolean startCharge(Player player) {
        var within = RifleFx.findShotBy(player.getId());
        // The check is inclusive, so a shot at tick 18 still blocks and one at tick 19 allows the
        // charge.
        if (within != null && within.getTick() <= RifleMath.SHOT_LOCKOUT_TICKS) return false;
        // The tune goes out before every accepted charge, so the server charges with the latest
        // settings.
        RifleTuneMenu.sendTuneToServer();
        return true;
    }
}

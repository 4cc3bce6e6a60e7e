/*
 * Bridges client-side platform events to the mod's render, input and spell helpers: each
 * subscribed method takes one event and calls those helpers in a set order. Many helpers return a
 * boolean that is handed to ServerHandler.cancelEvent, and some later steps check
 * event.isCanceled(), so the call order decides which effect wins. Two static fields carry state
 * across calls: tint remembers whether the camera entity had the abyss effect on the previous sky
 * pass, and clientTickCounter counts client ticks in a wrapping range. Render work is split across
 * level stages, with the fog and clip layers ended at fixed points of the frame.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.effects.projection.PowerConsolidationSpellEffect;
import com.selvitec.arcana.effects.projection.ProximityProjectionSpellEffect;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.networking.ChunkArcanaRequestPacket;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.platform.event.AttackEntityEvent;
import com.selvitec.arcana.platform.event.ChunkEvent;
import com.selvitec.arcana.platform.event.ClientPlayerNetworkEvent;
import com.selvitec.arcana.platform.event.ClientTickEvent;
import com.selvitec.arcana.platform.event.EntityJoinLevelEvent;
import com.selvitec.arcana.platform.event.EntityTickEvent;
import com.selvitec.arcana.platform.event.EventPriority;
import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.platform.event.ItemTooltipEvent;
import com.selvitec.arcana.platform.event.MovementInputUpdateEvent;
import com.selvitec.arcana.platform.event.PlaySoundEvent;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.platform.event.RenderBlockScreenEffectEvent;
import com.selvitec.arcana.platform.event.RenderFrameEvent;
import com.selvitec.arcana.platform.event.RenderGuiLayerEvent;
import com.selvitec.arcana.platform.event.RenderHandEvent;
import com.selvitec.arcana.platform.event.RenderLevelStageEvent;
import com.selvitec.arcana.platform.event.RenderLivingEvent;
import com.selvitec.arcana.platform.event.RenderPlayerEvent;
import com.selvitec.arcana.platform.event.SubmitCustomGeometryEvent;
import com.selvitec.arcana.platform.event.SubscribeEvent;
import com.selvitec.arcana.platform.event.ViewportEvent;
import com.selvitec.arcana.potion.BoundPotion;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.ClipWrappedRenderLayer;
import com.selvitec.arcana.render.FogRenderLayer;
import com.selvitec.arcana.render.ProjectorRenderer;
import com.selvitec.arcana.render.RenderUtils;
import com.selvitec.arcana.render.enchant.RenderProjectorEnchant;
import com.selvitec.arcana.render.gui.RenderPactbreakerModulus;
import com.selvitec.arcana.render.gui.RenderPlaywrightStats;
import com.selvitec.arcana.render.gui.RenderPowerConsolidationInnateCap;
import com.selvitec.arcana.render.gui.RenderStrengthening;
import com.selvitec.arcana.render.overlay.ProjectorLocatorOverlay;
import com.selvitec.arcana.render.overlay.RenderBlackBurning;
import com.selvitec.arcana.render.overlay.RenderClairvoyance;
import com.selvitec.arcana.render.overlay.RenderFogProjectors;
import com.selvitec.arcana.render.overlay.RenderInsightOverlay;
import com.selvitec.arcana.render.overlay.RenderInterestingBlock;
import com.selvitec.arcana.render.overlay.RenderLeyLines;
import com.selvitec.arcana.render.overlay.RenderPowerConsolidation;
import com.selvitec.arcana.render.overlay.RenderSelectedEntity;
import com.selvitec.arcana.sounds.ModSounds;
import com.selvitec.arcana.util.EffectUtil;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ClientHandler {

    /**
     * Abyss state seen on the previous AfterSky pass; comparing against it lets renderWorldLastSky
     * rebuild the level render only when the state changes, not on every frame. Being static, it
     * is shared by every ClientHandler instance.
     */
    public static boolean tint = false;
    public static long changed = 0L;
    public static long clientTickCounter = 0L;

    @SubscribeEvent
    public void playSound(PlaySoundEvent event) {
        // The sound is only inspected when the staff explosion sound is turned off in config;
        // matching the original sound's identifier against the mod's explosion id picks out just
        // that sound, and setting the sound to null drops it.
        if (!MTConfig.MYSTIC_STAFF_EXPLOSION_SOUND) {
            if (event.getOriginalSound().getIdentifier().equals(ModSounds.EXPLOSION.getId())) {
                event.setSound(null);
            }
        }
    }

    @SubscribeEvent
    public void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the projector render cache and the interesting block list on logout, so entries
        // gathered in one session are not drawn in the next.
        ProjectorRenderer.cacheClear();
        RenderInterestingBlock.clearInterestingBlocks();
    }

    @SubscribeEvent (receiveCanceled = true)
    public void renderWorldLastSky(RenderLevelStageEvent.AfterSky event) {

            // Rebuild the level render whenever the abyss tint switches on or off
            if (Minecraft.getInstance().getCameraEntity() instanceof LivingEntity living) {
                // Only the transition matters: abyss gained while tint is false triggers one
                // allChanged() and sets tint true, so later frames with abyss skip the rebuild;
                // losing abyss triggers one more. If the camera entity is not a LivingEntity, tint
                // keeps its old value.
                if (EffectUtil.hasBuff(living, ModEffects.ABYSS.getDelegate())) {
                    if (!tint) {
                        Minecraft.getInstance().levelExtractor.allChanged();
                    }
                    tint = true;

                } else {
                    if (tint) {
                        Minecraft.getInstance().levelExtractor.allChanged();
                    }
                    tint = false;
                }
            }


    }


    @SubscribeEvent(receiveCanceled = true)
    public void renderWorldLastEntities(RenderLevelStageEvent.AfterLevel event) {
            Minecraft mc = Minecraft.getInstance();
            Entity re = mc.getCameraEntity();

            // The fraction of the current tick already elapsed, which the helpers use to
            // interpolate positions between ticks.
            float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

            // Builds its own PoseStack and applies the stage's model-view matrix as a rotation, so
            // entityRenders starts from the camera orientation.
            PoseStack poseStack = new PoseStack();
            poseStack.rotate(event.getModelViewMatrix());

            RenderUtils.entityRenders(re,poseStack, partial);


    }

    @SubscribeEvent(receiveCanceled = true)
    public void renderWorldLastWeather(RenderLevelStageEvent.AfterWeather event) {

            Minecraft mc = Minecraft.getInstance();
            Entity re = mc.getCameraEntity();

            float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

            // All the world-space overlays below share the stage's PoseStack and one partial tick,
            // and are drawn in this order: ley lines, particles, interesting blocks, queued
            // projector locators, mental displacement and possession views, selected entity, then
            // matchlock crosshairs.
            RenderLeyLines.leyRender(re, event.getPoseStack(), partial);


            RenderUtils.particleRenders(re, event.getPoseStack(),partial);


            RenderInterestingBlock.interestingBlockOverlay(event.getPoseStack(), partial);

            ProjectorLocatorOverlay.renderQueued(event.getPoseStack());

            // Mental displacement drawing runs only while the camera itself is a
            // MentalDisplacementEntity; the possession call on the next line is made
            // unconditionally.
            if (re instanceof MentalDisplacementEntity) {
                MentalDisplacementClientEffect.mentalDisplacementRenderWorldLast(event);
            }

            PossessEntityClientEffect.possessionRenderWorldLast(event);


            RenderSelectedEntity.renderSelectedEntity(event);
            MatchlockClientEffect.displayAutoTargetsCrosshairs(event);

            // Placed after every draw in this handler, so the fog layer's frame is ended only once
            // all overlays of this stage have been submitted.
            FogRenderLayer.endFrame();


    }

    @SubscribeEvent
    public void endClipFrame(RenderFrameEvent.Post event) {
        // Clip-wrapped layers are ended on RenderFrameEvent.Post, once per whole frame, whereas
        // the fog layer is ended inside the AfterWeather stage.
        ClipWrappedRenderLayer.endFrame();
    }

    @SubscribeEvent(receiveCanceled = true)
    public void submitCustomGeometry(SubmitCustomGeometryEvent event) {


            Minecraft mc = Minecraft.getInstance();
            Entity re = mc.getCameraEntity();

            float partial = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);

            // The clairvoyance prediction is submitted through the event's node collector,
            // together with the camera render state of the level, rather than drawn directly.
            RenderClairvoyance.renderPrediction(event.getPoseStack(), event.getSubmitNodeCollector(), event.getLevelRenderState().cameraRenderState, re, partial);



    }

    @SubscribeEvent
    public void renderLivingPre(RenderLivingEvent.Pre event) {
        // The acting effect runs first and may cancel the event; if it does, the black fire and
        // projector enchantment passes are skipped for that entity.
        ActingClientEffect.renderEntity(event);
        if (!event.isCanceled()) {
            RenderBlackBurning.renderEntityFire(event);
            RenderProjectorEnchant.renderProjectorEnchantment(event);
        }
    }

    @SubscribeEvent
    public void renderLivingPre(RenderHandEvent event) {
        // The black-burning overlay fire is submitted before the cancel checks below, so their
        // outcome does not stop it.
        RenderBlackBurning.renderOverlayFire(event.getPoseStack(), event.getSubmitNodeCollector(), event.getPartialTick());

        // Possession and mental displacement each return a flag for hiding the hand, which goes to
        // ServerHandler.cancelEvent; scroll case rendering runs only if the event is not cancelled
        // once both have been applied.
        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityRenderHand());
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementRenderHand());
        if (!event.isCanceled()) {
            ScrollCaseClientEffect.renderHand(event);
        }
    }

    @SubscribeEvent
    public void leftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
        // The spell and butterfly hooks run before the disallowed-action checks, so they fire on
        // every empty left click whatever those checks decide about cancelling.
        ProximityProjectionSpellEffect.proximityProjectionLeftClickEmpty(event.getEntity());
        PowerConsolidationSpellEffect.kingsbrandLeftClickSpace(event);

        ButterflyClientEffect.butterflyHit(event);


        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityDisallowedAction(event));
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementDisallowedAction(event.getEntity()));
    }

    @SubscribeEvent
    public void itemTooltip(ItemTooltipEvent event) {
        // Each tooltip helper receives the same stack and tooltip list in turn, so any lines they
        // add follow this order: strengthening, playwright stats, innate cap, modulus.
        RenderStrengthening.strengthenTooltip(event.getItemStack(), event.getToolTip());
        RenderPlaywrightStats.fameStyleToolTip(event.getItemStack(), event.getToolTip());
        RenderPowerConsolidationInnateCap.innateCapTooltip(event.getItemStack(), event.getToolTip());
        RenderPactbreakerModulus.modulusTooltip(event.getItemStack(), event.getToolTip());
    }

    @SubscribeEvent
    public void clientTick(ClientTickEvent.Post event) {


        // Post-tick work polls key presses, then updates selection, matchlock auto-targeting and
        // interesting blocks; the local player passed in is null while no world is loaded.
        ManaClientEvents.keyPress();

        RenderSelectedEntity.selectedEntity(Minecraft.getInstance().player);

        MatchlockClientEffect.matchlockAutoTargetMode(Minecraft.getInstance().player);

        RenderInterestingBlock.updateInterestingBlocks();



    }

    @SubscribeEvent
    public void clientTick(ClientTickEvent.Pre event) {

        // The counter wraps through the modulo: at 49999 the increment gives 50000, and % 50000
        // brings it back to 0, so readers only ever see 0 to 49999.
        clientTickCounter += 1L;
        clientTickCounter = clientTickCounter % 50000L;


        MentalDisplacementClientEffect.mentalDisplacementClientTick();

        RenderInsightOverlay.insightCounters();


    }

    @SubscribeEvent
    public void keyBindPressed(InputEvent.MouseButton.Pre event) {


        // On the Pre phase, possession and mental displacement read mouse input first, then
        // borrowed authority and matchlock handle the click; borrowedAuthorityLeftClickingJump is
        // also called on Post below, so it sees both phases of each button event.
        PossessEntityClientEffect.possessEntityMouseInput();
        MentalDisplacementClientEffect.mentalDisplacementMouseInput();


        BorrowedAuthorityClientEffect.borrowedAuthorityLeftClickingJump(event);

        MatchlockClientEffect.matchlockClick(event);

    }

    @SubscribeEvent
    public void keyBindPressed(InputEvent.MouseButton.Post event) {

        BorrowedAuthorityClientEffect.borrowedAuthorityLeftClickingJump(event);

    }

    @SubscribeEvent
    public void clickInputPressed(InputEvent.InteractionKeyMappingTriggered event) {
        // Fogveil inspects the interaction trigger and returns whether the click should be
        // cancelled.
        ServerHandler.cancelEvent(event, FogveilClientEffect.fogveilPlayerLeftClick(event));
    }

    @SubscribeEvent
    public void inputUpdate(MovementInputUpdateEvent event) {
        // The same input object is passed to each helper in turn, so any change one makes is what
        // the next one reads; bound, confusion and jump handling come after the possession and
        // mental displacement overrides.
        PossessEntityClientEffect.possessEntityInputUpdate(event.getInput(), event.getEntity());
        MentalDisplacementClientEffect.mentalDisplacementInputUpdate(event.getInput(), event.getEntity());

        BoundPotion.boundMovement(event.getEntity(),event.getInput());

        ConfusionClientEffect.confusionInputUpdate(event.getEntity(),event.getInput());

        BorrowedAuthorityClientEffect.borrowedAuthorityJumpEffect(event.getEntity(),event.getInput());


    }

    @SubscribeEvent
    public void rightClickEventBlockP(PlayerInteractEvent.RightClickBlock event) {
        // Same pair of checks as the other interaction handlers: possession inspects the event
        // itself, while mental displacement looks only at the player.
        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityDisallowedAction(event));
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementDisallowedAction(event.getEntity()));
    }

    @SubscribeEvent
    public void rightClickEventItemP(PlayerInteractEvent.RightClickItem event) {
        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityDisallowedAction(event));
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementDisallowedAction(event.getEntity()));
    }

    @SubscribeEvent
    public void rightClickEventEmptyP(PlayerInteractEvent.RightClickEmpty event) {
        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityDisallowedAction(event));
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementDisallowedAction(event.getEntity()));
    }

    @SubscribeEvent
    public void leftClickEventBlockP(PlayerInteractEvent.LeftClickBlock event) {
        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityDisallowedAction(event));
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementDisallowedAction(event.getEntity()));
    }

    @SubscribeEvent
    public void attackEntity(AttackEntityEvent event) {
        // Here possession receives only the attacking entity rather than the event.
        ServerHandler.cancelEvent(event, PossessEntityClientEffect.possessEntityDisallowedAction(event.getEntity()));
        ServerHandler.cancelEvent(event, MentalDisplacementClientEffect.mentalDisplacementDisallowedAction(event.getEntity()));
    }

    @SubscribeEvent
    public void chunkLoad(ChunkEvent.Load event) {
        // A chunk the client takes in asks the server for its lake and fog projector blocks.
        if (event.getLevel() != null && event.getLevel().isClientSide()) {
            // The null and isClientSide checks keep server-side chunk loads from sending; the
            // packet carries only the chunk's x and z.
            PacketHandler.sendToServer(new ChunkArcanaRequestPacket(event.getChunk().getPos().x(), event.getChunk().getPos().z()));
        }
    }

    @SubscribeEvent
    public void entityJoinWorld(EntityJoinLevelEvent event) {
        MentalDisplacementClientEffect.mentalDisplacementEntityJoin(event.getEntity());

    }


    @SubscribeEvent
    public void textOverlay(RenderGuiLayerEvent.Post event) {
    }

    @SubscribeEvent (priority = EventPriority.NORMAL, receiveCanceled = true)
    public void fogColorEvent(ViewportEvent.ComputeFogColor event) {
        // The power consolidation colour is tried first, and the fog projector colour only when it
        // did not apply, so the power consolidation colour wins when both could; receiveCanceled
        // lets this run even after another listener cancelled the event.
        boolean lake = RenderPowerConsolidation.powerConsolidationFogColor(event);
        ServerHandler.cancelEvent(event, lake);
        if (!lake) {
            ServerHandler.cancelEvent(event, RenderFogProjectors.fogProjectorColor(event));
        }
    }

    @SubscribeEvent
    public void cameraAngles(ViewportEvent.ComputeCameraAngles event) {
        MentalDisplacementClientEffect.mentalDisplacementCameraAngles(event);
    }

    @SubscribeEvent
    public void blockOverlay(RenderBlockScreenEffectEvent event) {
        ServerHandler.cancelEvent(event, RenderPowerConsolidation.powerConsolidationBlockOverlay(event));
    }

    @SubscribeEvent (priority = EventPriority.NORMAL, receiveCanceled = true)
    public void renderFog(ViewportEvent.RenderFog event) {
        // Same precedence as fogColorEvent; the power consolidation fog density step then runs in
        // every case, after either fog source.
        boolean lake = RenderPowerConsolidation.powerConsolidationRenderFog(event);
        ServerHandler.cancelEvent(event, lake);
        if (!lake) {
            ServerHandler.cancelEvent(event, RenderFogProjectors.fogProjectorRenderFog(event));
        }
        RenderPowerConsolidation.powerConsolidationFogDensity(event);

    }



    @SubscribeEvent
    public void renderPlayerPre(RenderPlayerEvent.Pre<AbstractClientPlayer> event) {
        UsurpersEdgeClientEffect.usurpersEdgeRenderPlayer(event);

        if (Minecraft.getInstance().level != null) {
            // The render state carries only an entity id, so the player is looked up in the client
            // level; a null level or a non-player entity skips the fogveil check.
            if (Minecraft.getInstance().level.getEntity(event.getRenderState().id) instanceof Player player) {
                ServerHandler.cancelEvent(event, FogveilClientEffect.fogveilRenderPlayer(player));
            }
        }
    }

    @SubscribeEvent
    public void renderPlayerPost(RenderPlayerEvent.Post event) {
        // The Post phase goes to an overload of the same usurper's edge method that handles Pre.
        UsurpersEdgeClientEffect.usurpersEdgeRenderPlayer(event);
    }

    @SubscribeEvent
    public void livingUpdate(EntityTickEvent.Pre event) {
        // Only LivingEntity ticks are handled; each helper gets the entity on the Pre phase of its
        // tick, with the two borrowed authority steps run in this order.
        if (event.getEntity() instanceof LivingEntity e) {
            ActingClientEffect.entityMap(e);
            MistmotherClientEffect.mistmotherParticlesLivingUpdate(e);
            BorrowedAuthorityClientEffect.borrowedAuthorityParticlesLivingUpdate(e);
            BorrowedAuthorityClientEffect.borrowedAuthorityJumpingPunch(e);
        }
    }

}

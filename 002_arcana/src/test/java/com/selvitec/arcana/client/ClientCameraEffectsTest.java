/*
 * Stands in for the client's hooks by posting arcana's platform events on the event bus. Each post
 * is followed by launcher ticks so that the client and server trade the result. While the camera
 * sits in another entity, the movement listeners turn a walk into BoundPotion.STANDING_STILL and
 * the hand render event is cancelled. A left click in the air ends a possession, and an attack on
 * the body ends a mental displacement.
 */
package com.selvitec.arcana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.effects.familiar.PossessEntityEffect;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.platform.event.AttackEntityEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.platform.event.RenderHandEvent;
import com.selvitec.arcana.potion.BoundPotion;
import com.selvitec.arcana.util.Utils;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Input;

import org.junit.jupiter.api.Test;

/**
 * Seeing through another body: the camera moves into it, the player's own body stays still and
 * its hands are hidden, and an action brings the camera back and tells the server.
 */
class ClientCameraEffectsTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Only forward is held, so an unchanged result means the listeners let the input through.
     */
    private static final Input WALK = new Input(true, false, false, false, false, false, false);

    /**
     * The post returns true when a listener cancelled the event, which here means the first-person
     * hand is not drawn.
     */
    private static boolean handHidden() {
        return NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), new SubmitNodeStorage(), 0, 0f, 0f, 0f));
    }

    @Test
    void possessionLooksThroughTheTargetUntilTheNextClick() {
        var zombie = spawn(EntityTypes.ZOMBIE, Launcher.player().getX() + 3, 0, Launcher.player().getZ());
        assertTrue(PossessEntityEffect.possessEntity(Launcher.player(), zombie));
        // One tick lets the client move its camera into the zombie.
        Launcher.tick(1);
        assertSame(zombie, MC.getCameraEntity());
        assertEquals(BoundPotion.STANDING_STILL, movement(WALK));
        assertTrue(handHidden());
        // Clicking the air ends it: the camera returns and the server stops the possession.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(MC.player)));
        Launcher.tick(1);
        zombie.discard();
        assertSame(MC.player, MC.getCameraEntity());
        assertFalse(Utils.getPlayerArcana(Launcher.player()).isPossessing());
        assertEquals(WALK, movement(WALK));
    }

    @Test
    void mentalDisplacementEndsOnAnAttackAndTheServerRemovesTheBody() {
        stand(74.5, 0, 74.5);
        // The body is placed in the player's own block. Ten ticks let it reach the client and take
        // the camera.
        var body = new MentalDisplacementEntity(Launcher.level(), new BlockPos(74, 0, 74), Launcher.player());
        body.setOwnerId(Launcher.player());
        Launcher.level().addFreshEntity(body);
        Launcher.tick(10);
        assertSame(body, MC.getCameraEntity());
        assertEquals(BoundPotion.STANDING_STILL, movement(WALK));
        assertTrue(handHidden());
        // The attack is posted on the client. A tick later the camera is back on the player and
        // the server has removed the body.
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(MC.player, body));
        Launcher.tick(1);
        assertSame(MC.player, MC.getCameraEntity());
        assertFalse(body.isAlive());
    }
}

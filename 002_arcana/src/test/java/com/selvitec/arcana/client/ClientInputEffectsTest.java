/*
 * Stands in for the game's input hooks by posting arcana's input, tick and render events on the
 * event bus, usually with the client's player as subject. It then ticks the launcher so that
 * packets from the client reach the server. Effects are given on the server through give, which
 * ticks once so the client has them before any event is posted. The assertions look at the
 * returned movement keys, the post result (true when cancelled), the server's entities and their
 * health, or the sound left in the event.
 */
package com.selvitec.arcana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.butterfly.ButterflyEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.TurnedPagePacket;
import com.selvitec.arcana.platform.event.EntityTickEvent;
import com.selvitec.arcana.platform.event.InputEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlaySoundEvent;
import com.selvitec.arcana.platform.event.PlayerInteractEvent;
import com.selvitec.arcana.platform.event.RenderPlayerEvent;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.sounds.ModSounds;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Arcana's client effects on the player's input: movement keys, mouse buttons, clicks and key
 * bindings, as the game's input hooks post them, and the payloads they send.
 */
class ClientInputEffectsTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();

    /** Gives the player an effect on the server; the client copies it at its next tick. */
    private static void give(Holder<MobEffect> effect) {
        // At 200 ticks the effect lasts well past the few ticks each test runs.
        Launcher.player().addEffect(new MobEffectInstance(effect, 200));
        Launcher.tick(1);
    }

    private static LivingEntity spawnNextToPlayer(EntityType<? extends LivingEntity> type) {
        // One block along +x, at the player's height.
        return spawn(type, Launcher.player().getX() + 1, Launcher.player().getY(), Launcher.player().getZ());
    }

    @Test
    void confusionSwapsAndBoundStopsMovement() {
        // Forward, left and jump are held. Under confusion, forward becomes backward and left
        // becomes right, and the jump is dropped.
        Input forward = new Input(true, false, true, false, true, false, false);
        assertEquals(forward, movement(forward));
        give(ModEffects.CONFUSION.getDelegate());
        assertEquals(new Input(false, true, false, true, false, false, false), movement(forward));
        give(ModEffects.BOUND.getDelegate());
        // Bound drops every movement key and the jump. Shift and sprint are not checked.
        Input bound = movement(forward);
        assertFalse(bound.forward() || bound.backward() || bound.left() || bound.right() || bound.jump());
    }

    @Test
    void borrowedAuthorityChargesTheJumpAndPunchesWhileLeftHeld() {
        give(ModEffects.BORROWED_AUTHORITY.getDelegate());
        Input jump = new Input(false, false, false, false, true, false, false);
        // Held jump is swallowed while it charges; letting go launches the player.
        assertFalse(movement(jump).jump());
        // A second held frame keeps charging, and a frame with no keys releases it. A tick later
        // the server's player has the jump effect.
        movement(jump);
        movement(new Input(false, false, false, false, false, false, false));
        Launcher.tick(1);
        assertTrue(Launcher.player().hasEffect(ModEffects.AUTHORITY_JUMP.getDelegate()));

        LivingEntity mob = spawnNextToPlayer(EntityTypes.ZOMBIE);
        float health = mob.getHealth();
        // The left button goes down (button 0, action 1), the client's player ticks while it is
        // held, and then the button is released. After a tick, the zombie beside the player has
        // lost health.
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, 1));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(MC.player));
        NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Post(0, 0));
        Launcher.tick(1);
        mob.discard();
        assertTrue(mob.getHealth() < health, "punched");
    }

    @Test
    void fogveilAttacksAlternateHandsAndHidesItsInvisiblePlayer() {
        // Fogveil goes in both hands. The tick carries the items to the client.
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.fogveil.get()));
        Launcher.player().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.fogveil.get()));
        Launcher.tick(1);
        LivingEntity mob = spawnNextToPlayer(EntityTypes.ZOMBIE);
        float health = mob.getHealth();
        // Looking at the zombie's centre lets the client's next frame pick it as the target.
        lookAt(mob.getBoundingBox().getCenter());
        // The attack key: fogveil takes the attack over, so vanilla's is cancelled.
        assertTrue(NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(InteractionHand.MAIN_HAND, false, true, true)));
        Launcher.tick(1);
        mob.discard();
        assertTrue(mob.getHealth() < health, "hit through the fogveil packet");

        // A render state carrying only the client player's id. Its pre-render event is not
        // cancelled until the fogveil invisibility effect is on.
        AvatarRenderState state = new AvatarRenderState();
        state.id = MC.player.getId();
        assertFalse(NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre<>(state, 0f, new PoseStack(), new SubmitNodeStorage())));
        give(ModEffects.FOGVEIL_INVISIBILITY.getDelegate());
        assertTrue(NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre<>(state, 0f, new PoseStack(), new SubmitNodeStorage())));
    }

    @Test
    void foresightTurnsALeftClickIntoAButterfly() {
        give(ModEffects.FORESIGHT.getDelegate());
        // Counts butterflies within 64 blocks before and after the click. One click in the air
        // must add exactly one.
        int butterflies = Launcher.level().getEntitiesOfClass(ButterflyEntity.class, Launcher.player().getBoundingBox().inflate(64)).size();
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(MC.player));
        Launcher.tick(1);
        var now = Launcher.level().getEntitiesOfClass(ButterflyEntity.class, Launcher.player().getBoundingBox().inflate(64));
        assertEquals(butterflies + 1, now.size());
        now.forEach(ButterflyEntity::discard);
    }

    @Test
    void rageMakesTheClientsOwnPlayerThrowRedSparksAsItTicks() {
        give(ModEffects.RAGE.getDelegate());
        // The tick event is posted directly, so the particles appear without any launcher tick.
        int particles = MC.particleEngine.countParticles();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(MC.player));
        assertTrue(MC.particleEngine.countParticles() > particles);
    }

    @Test
    void turningTheOpenBooksPagesIsReportedToTheServer() {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WRITTEN_BOOK));
        Launcher.tick(1);
        // The client uses the written book, and the next tick opens its screen.
        MC.gameMode.useItem(MC.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        // The book screen reports the page it turns from.
        PlaywrightClientEffect.bookPageDetection(1);
        Launcher.tick(1);
        // The page is read from TurnedPagePacket.lastOpened under the player's UUID. Page 1 there
        // shows the report reached the server.
        assertEquals(1, TurnedPagePacket.lastOpened.get(Launcher.player().getUUID()).lastPage);
    }

    @Test
    void theStaffExplosionIsMutedOnlyWhenTheConfigSaysSo() {
        // A UI sound of the staff explosion. With the config left as it is, the listener keeps the
        // event's sound.
        var sound = SimpleSoundInstance.forUI(ModSounds.EXPLOSION.get(), 1f);
        PlaySoundEvent event = new PlaySoundEvent(null, sound);
        NeoForge.EVENT_BUS.post(event);
        assertTrue(event.getSound() != null);
        boolean old = MTConfig.MYSTIC_STAFF_EXPLOSION_SOUND;
        // The config is switched off and restored right after the post and before the assertion,
        // so a failing check cannot leave it off. While it is off, the listener removes the sound.
        MTConfig.MYSTIC_STAFF_EXPLOSION_SOUND = false;
        event = new PlaySoundEvent(null, sound);
        NeoForge.EVENT_BUS.post(event);
        MTConfig.MYSTIC_STAFF_EXPLOSION_SOUND = old;
        assertNull(event.getSound());
    }
}

package com.selvitec.arcana.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.arcane_circle.PlaywrightEntity;
import com.selvitec.arcana.platform.client.ArmPoses;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;
import com.selvitec.arcana.platform.event.EntityTickEvent;
import com.selvitec.arcana.render.pose.RiflePose;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.RegisterRenderStateModifiersEvent;
import com.selvitec.arcana.platform.event.RenderHandEvent;
import com.selvitec.arcana.platform.event.RenderLivingEvent;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.util.Utils;

import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * What arcana adds when the game draws the player: on the player's body from its render state, and
 * on the first-person hands, as the game's render hooks post them.
 */
class ClientRenderEffectsTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();

    /** Submissions added by the listeners when the client's player is drawn. */
    private static int drawnOnPlayer() {
        var renderer = MC.getEntityRenderDispatcher().getRenderer(MC.player);
        // The render state as the game extracts it, finished by the registered modifiers.
        var state = (LivingEntityRenderState) MC.getEntityRenderDispatcher().extractEntity(MC.player, 0f);
        RegisterRenderStateModifiersEvent.apply(renderer, MC.player, state);
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre(state, new PoseStack(), nodes, 0f));
        return nodes.submitCount();
    }

    private static int drawnOnHand(InteractionHand hand) {
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        NeoForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), nodes, 0xF000F0, 0f, 0f, 0f));
        return nodes.submitCount();
    }

    @Test
    void blackBurningSetsTheBodyAndTheViewOnFire() {
        assertEquals(0, drawnOnPlayer());
        assertEquals(0, drawnOnHand(InteractionHand.MAIN_HAND));
        Launcher.player().addEffect(new MobEffectInstance(ModEffects.BLACK_BURNING.getDelegate(), 200));
        Launcher.tick(1);
        assertTrue(drawnOnPlayer() > 0, "fire on the body");
        assertTrue(drawnOnHand(InteractionHand.MAIN_HAND) > 0, "fire over the view");
    }

    @Test
    void armorTakesTheProjectorsCircleAndWearsIt() {
        BlockPos pos = new BlockPos(70, 0, 70);
        Launcher.level().setBlock(pos, ModBlocks.projector.get().defaultBlockState(), 3);
        // Any item worn on the head counts as armor.
        ItemStack hat = new ItemStack(Items.STICK);
        hat.set(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.HEAD).build());
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, hat);
        Launcher.tick(1);
        // Right-clicking the projector with armor sends the armor action instead of opening it.
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        MC.gameMode.useItemOn(MC.player, InteractionHand.MAIN_HAND, hit);
        // The server applies it at the start of the tick after the payload arrives.
        Launcher.tick(2);
        ItemStack helmet = Launcher.player().getMainHandItem();
        assertTrue(Utils.hasProjectorEnchant(helmet));
        Launcher.player().setItemSlot(EquipmentSlot.HEAD, helmet.copy());
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Launcher.tick(1);
        assertTrue(drawnOnPlayer() > 0, "the circle follows the wearer");
        Launcher.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void anActingPlayerIsDrawnAsItsTarget() {
        stand(72.5, 0, 70.5);
        var familiar = spawn(ModEntities.FAMILIAR.get(), 72, 0, 72);
        assertEquals(0, drawnOnPlayer());
        // The player's part is the familiar, which a theater keeps while it lives; a theater of a
        // bright fiction puts the player under acting, and its client is told whom it plays.
        Utils.getLivingArcana(Launcher.player()).setActing(familiar.getId());
        ItemStack fiction = new ItemStack(ModItems.playwright.get());
        var story = Utils.getFictionArcana(fiction);
        story.setStyle(4000);
        Utils.setFictionArcana(fiction, story);
        useOn(new BlockPos(74, -1, 70), fiction);
        Launcher.tick(40);
        // The player's own tick picks the target up; its draw is then the familiar's, not its own.
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(MC.player));
        var state = (LivingEntityRenderState) MC.getEntityRenderDispatcher().extractEntity(MC.player, 0f);
        RegisterRenderStateModifiersEvent.apply(MC.getEntityRenderDispatcher().getRenderer(MC.player), MC.player, state);
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        assertTrue(NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre(state, new PoseStack(), nodes, 0f)), "own draw skipped");
        assertTrue(nodes.submitCount() > 0, "drawn as the familiar");
        discard(level().getEntitiesOfClass(PlaywrightEntity.class, familiar.getBoundingBox().inflate(5)));
        Launcher.player().removeAllEffects();
        Launcher.tick(1);
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(MC.player));
        familiar.discard();
        assertEquals(0, drawnOnPlayer());
    }

    @Test
    void aUsedMatchlockRaisesBothArmsLikeARifle() {
        ItemStack matchlock = new ItemStack(ModItems.matchlock.get());
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, matchlock);
        Launcher.tick(1);
        var extensions = IClientItemExtensions.of(matchlock);
        assertNull(extensions.getArmPose(MC.player, InteractionHand.MAIN_HAND, MC.player.getMainHandItem()));
        MC.player.startUsingItem(InteractionHand.MAIN_HAND);
        // The pose is two-handed, and its transformer is handed to the model through the state.
        assertEquals(HumanoidModel.ArmPose.BOW_AND_ARROW, extensions.getArmPose(MC.player, InteractionHand.MAIN_HAND, MC.player.getMainHandItem()));
        assertInstanceOf(RiflePose.class, ArmPoses.take());
        MC.player.stopUsingItem();
    }

    @Test
    void aHeldScrollCaseShowsTheBareArm() {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.scroll_case.get()));
        Launcher.tick(1);
        assertTrue(drawnOnHand(InteractionHand.MAIN_HAND) > 0);
        assertEquals(0, drawnOnHand(InteractionHand.OFF_HAND));
    }
}

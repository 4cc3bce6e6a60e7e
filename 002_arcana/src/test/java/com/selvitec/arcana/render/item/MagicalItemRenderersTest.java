package com.selvitec.arcana.render.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.client.ItemUseRenderBridge;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Arcana's held items as the game draws them: an item model of type selvitec:magical_item names
 * its renderer, which is baked and then fed each stack.
 */
class MagicalItemRenderersTest extends SpellKit {

    /** Bakes the renderer an item model JSON names through the registered special model type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SpecialModelRenderer bake(String renderer) {
        MapCodec codec = SpecialModelRenderers.ID_MAPPER.getValue(ArcanaSpecialItemModel.TYPE_ID);
        var json = JsonParser.parseString("{\"renderer\":\"" + renderer + "\"}");
        var unbaked = (SpecialModelRenderer.Unbaked) codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        return unbaked.bake(new SpecialModelRenderer.BakingContext() {
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int drawn(SpecialModelRenderer renderer, ItemStack stack) {
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        renderer.submit(renderer.extractArgument(stack), new PoseStack(), nodes, 0xF000F0, 0, false, 0);
        return nodes.vertexCount();
    }

    @Test
    void eachRendererDrawsItsOwnItemOnly() {
        assertTrue(drawn(bake("kingsbrand"), new ItemStack(ModItems.kingsbrand.get())) > 0);
        assertTrue(drawn(bake("mystic_staff"), new ItemStack(ModItems.explosionStaff.get())) > 0);
        assertTrue(drawn(bake("matchlock_tp_use"), new ItemStack(ModItems.matchlock.get())) > 0);
        assertTrue(drawn(bake("playwright_gui"), new ItemStack(ModItems.playwright.get())) > 0);
        assertEquals(0, drawn(bake("kingsbrand"), new ItemStack(Items.STICK)));
        // A name no renderer answers to bakes one that draws nothing.
        assertEquals(0, drawn(bake("no_such_renderer"), new ItemStack(ModItems.kingsbrand.get())));
    }

    @Test
    void eachHeldItemIsDrawnByTheRendererItsItemDefinitionNames() {
        Minecraft mc = Minecraft.getInstance();
        for (Item item : IClientItemExtensions.BY_ITEM.keySet()) {
            Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
            Launcher.tick(1);
            // The hand layer resolves the held stack's model, then submits it.
            ItemStackRenderState state = new ItemStackRenderState();
            mc.getItemModelResolver().updateForLiving(state, mc.player.getMainHandItem(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, mc.player);
            SubmitNodeStorage nodes = new SubmitNodeStorage();
            state.submit(new PoseStack(), nodes, 0xF000F0, 0, 0);
            // Any item is one submit; its renderer adds its own model, rings and the like.
            assertTrue(nodes.submitCount() > 1, BuiltInRegistries.ITEM.getKey(item).toString());
        }
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aScrollCaseShowsItsRingsOnlyWhileUsed() {
        Minecraft mc = Minecraft.getInstance();
        ItemStack scrollCase = new ItemStack(ModItems.scroll_case.get());
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, scrollCase);
        Launcher.tick(1);
        var renderer = bake("scroll_case");
        int idle = drawn(renderer, scrollCase);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(3);
        // The hand layer hands the use to the renderer while it draws the held item.
        ItemUseRenderBridge.pushFirstPersonContext(mc.player, mc.player.getMainHandItem(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
        int used = drawn(renderer, mc.player.getMainHandItem());
        ItemUseRenderBridge.popContext();
        Launcher.player().releaseUsingItem();
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(used > idle, "rings while used: " + used + " vs " + idle);
    }
}

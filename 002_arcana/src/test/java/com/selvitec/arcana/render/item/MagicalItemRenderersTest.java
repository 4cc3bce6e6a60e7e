/*
 * Checks arcana's special item renderers in two ways. Renderers are baked by name through the
 * codec of the registered model type, fed stacks, and their vertices counted. The renderer the
 * client's item model resolver picks for the held stack is also compared with one baked by name.
 * Holding goes through the player's main hand followed by one tick, and the resolver is asked for
 * a given display context, so one item can resolve to different renderers by context or by use
 * state (pulling, blocking, chosen scroll slot). Tests that start using an item release it at the
 * end, and two of them empty the hand.
 */
package com.selvitec.arcana.render.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.client.ItemUseRenderBridge;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.PacketHandler;
import com.selvitec.arcana.networking.ScrollCaseSwitchPacket;
import com.selvitec.arcana.platform.client.extensions.IClientItemExtensions;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.SpecialModelWrapper;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;

/**
 * Arcana's held items as the game draws them: an item model of type selvitec:magical_item names
 * its renderer, which is baked and then fed each stack.
 */
class MagicalItemRenderersTest extends SpellKit {

    /** Bakes the renderer an item model JSON names through the registered special model type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SpecialModelRenderer bake(String renderer) {
        // The map codec registered under ArcanaSpecialItemModel.TYPE_ID decodes the object an item
        // model JSON carries, here only {"renderer": name}. getOrThrow makes a decode failure
        // throw and fail the test instead of yielding an empty result.
        MapCodec codec = SpecialModelRenderers.ID_MAPPER.getValue(ArcanaSpecialItemModel.TYPE_ID);
        var json = JsonParser.parseString("{\"renderer\":\"" + renderer + "\"}");
        var unbaked = (SpecialModelRenderer.Unbaked) codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
        // The baking context is an anonymous implementation that overrides nothing, so baking gets
        // only what the type provides by default.
        return unbaked.bake(new SpecialModelRenderer.BakingContext() {
        });
    }

    /**
     * Runs one submit of the renderer for the stack into fresh node storage and returns the vertex
     * count. extractArgument takes from the stack what the renderer needs, so a stack it does not
     * serve, such as a stick under kingsbrand, gives 0. 0xF000F0 is Minecraft's packed full-bright
     * light value.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int drawn(SpecialModelRenderer renderer, ItemStack stack) {
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        renderer.submit(renderer.extractArgument(stack), new PoseStack(), nodes, 0xF000F0, 0, false, 0);
        return nodes.vertexCount();
    }

    /** The hand layer's resolution of the held stack for the view: the model its definition picks. */
    private static ItemStackRenderState held(ItemDisplayContext view) {
        Minecraft mc = Minecraft.getInstance();
        ItemStackRenderState state = new ItemStackRenderState();
        // The player is passed as the living entity so that model choices which depend on the
        // holder's use state, such as pull stage or blocking, can be resolved.
        mc.getItemModelResolver().updateForLiving(state, mc.player.getMainHandItem(), view, mc.player);
        return state;
    }

    /** Whether the state is drawn by the renderer the name bakes: the same class, model and placement. */
    private static boolean drawnBy(String renderer, ItemStackRenderState state) throws IllegalAccessException {
        // The model identity is cast to a list whose first entry must be a SpecialModelWrapper. If
        // the resolver picked anything else, the cast throws and the test fails.
        Object drawn = ((SpecialModelWrapper<?>) ((List<?>) state.getModelIdentity()).getFirst()).specialRenderer();
        Object named = bake(renderer);
        boolean same = named.getClass() == drawn.getClass();
        // The two renderers match only if they share a class and every non-static field declared
        // on that class is equal by Objects.equals. Inherited fields are not compared. After the
        // first mismatch the loop keeps iterating, but it reads no more fields.
        for (Field field : named.getClass().getDeclaredFields()) {
            if (same && !Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                same = Objects.equals(field.get(named), field.get(drawn));
            }
        }
        return same;
    }

    /**
     * The tick after setting the hand lets the change be processed before any render query runs.
     */
    private static void hold(ItemStack stack) {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, stack);
        Launcher.tick(1);
    }

    @Test
    void eachRendererDrawsItsOwnItemOnly() {
        // Each named renderer draws something for its own item. A stick under kingsbrand draws
        // nothing, which shows that renderers check the stack they are handed.
        assertTrue(drawn(bake("kingsbrand"), new ItemStack(ModItems.kingsbrand.get())) > 0);
        assertTrue(drawn(bake("mystic_staff"), new ItemStack(ModItems.explosionStaff.get())) > 0);
        assertTrue(drawn(bake("matchlock_tp_use"), new ItemStack(ModItems.matchlock.get())) > 0);
        assertTrue(drawn(bake("playwright_gui"), new ItemStack(ModItems.playwright.get())) > 0);
        assertEquals(0, drawn(bake("kingsbrand"), new ItemStack(Items.STICK)));
        // A name no renderer answers to bakes one that draws nothing.
        assertEquals(0, drawn(bake("no_such_renderer"), new ItemStack(ModItems.kingsbrand.get())));
    }

    @Test
    void eachHeldItemIsDrawnByTheRendererItsItemDefinitionNames() throws IllegalAccessException {
        // Held idle in the right hand, seen from behind; a new scroll case holds its first slot.
        Map<String, String> renderers = Map.ofEntries(Map.entry("arcane_circle", "arcane_circle"),
                Map.entry("arms_volley_bow", "weapon_projectile_bow"), Map.entry("artificed_mana_circuit", "mana_circuit_magitech"),
                Map.entry("bursting_mana_staff", "mystic_staff"), Map.entry("circle_projector", "arcane_circle_projector"),
                Map.entry("ember_darts", "proximity_projection_keys"), Map.entry("fog_projector", "fog_projector"),
                Map.entry("hoard_gate_gauntlet", "hoard_gate_gauntlet"), Map.entry("kingsbrand", "kingsbrand"),
                Map.entry("mana_circuit", "mana_circuit"), Map.entry("mirror_bulwark", "replica"),
                Map.entry("mistmother_blade", "mistmother"), Map.entry("pactbreaker", "pactbreaker"),
                Map.entry("playwrights_quill", "playwright_tp"), Map.entry("sages_rod", "staff_sage"),
                Map.entry("scroll_case", "scroll_case_1"), Map.entry("scroll_case_first_art", "scroll_case_first_art_1"),
                Map.entry("thunderline_matchlock", "matchlock_tp_idle"), Map.entry("usurpers_edge", "usurpers_edge"),
                Map.entry("warped_space_staff", "spatial_disorientation_staff"));
        // Every item registered with client item extensions is checked, with its expected renderer
        // looked up by registry path. A path missing from the map passes null to drawnBy, and the
        // string concatenation in bake turns that into the name "null".
        for (Item item : IClientItemExtensions.BY_ITEM.keySet()) {
            String id = BuiltInRegistries.ITEM.getKey(item).getPath();
            hold(new ItemStack(item));
            ItemStackRenderState state = held(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
            // The item id is the failure message, so a failing item is named in the report.
            assertTrue(drawnBy(renderers.get(id), state), id);
            // The hand layer then submits it: the item is one submit, its renderer adds its own.
            SubmitNodeStorage nodes = new SubmitNodeStorage();
            state.submit(new PoseStack(), nodes, 0xF000F0, 0, 0);
            assertTrue(nodes.submitCount() > 1, id);
        }
        // Empties the hand so the next test does not start out holding whichever item the loop
        // reached last.
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    }

    @Test
    void aScrollCaseDrawsTheSlotItHolds() throws IllegalAccessException {
        hold(new ItemStack(ModItems.scroll_case.get()));
        // The slot wheel sends the pick of the second slot.
        PacketHandler.sendToServer(new ScrollCaseSwitchPacket(1));
        Launcher.tick(1);
        // The packet carries index 1, and the expected renderer name ends in 2, so slot names
        // count from one.
        assertTrue(drawnBy("scroll_case_2", held(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND)));
    }

    @Test
    void aPulledBowDrawsItsPullStages() throws IllegalAccessException {
        Minecraft mc = Minecraft.getInstance();
        // An iron sword goes into inventory slot 5 before the bow is held and used.
        Launcher.player().getInventory().setItem(5, new ItemStack(Items.IRON_SWORD));
        hold(new ItemStack(ModItems.weaponShooterBow.get()));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        // Checked right after useItem with no tick in between, so the first pull stage is the one
        // expected.
        assertTrue(drawnBy("weapon_projectile_bow_pulling_0", held(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)));
        // A second's pull is past the last stage's threshold.
        Launcher.tick(20);
        assertTrue(drawnBy("weapon_projectile_bow_pulling_2", held(ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)));
        // Ends the use so the bow is not left drawn for later tests.
        mc.gameMode.releaseUsingItem(mc.player);
    }

    @Test
    void usurpersEdgeDrawsItsBlockingModelWhileBlocking() throws IllegalAccessException {
        Minecraft mc = Minecraft.getInstance();
        hold(new ItemStack(ModItems.usurpers_edge.get()));
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        ItemStackRenderState blocking = held(ItemDisplayContext.THIRD_PERSON_RIGHT_HAND);
        assertTrue(drawnBy("usurpers_edge_blocking", blocking));
        // Checking the same state against both names shows the blocking renderer differs from the
        // plain one in class or field values, not only in name.
        assertFalse(drawnBy("usurpers_edge", blocking), "the blocking edge has its own model");
        mc.gameMode.releaseUsingItem(mc.player);
    }

    @Test
    void thePlaywrightsQuillTakesItsPlaceInTheGui() throws IllegalAccessException {
        hold(new ItemStack(ModItems.playwright.get()));
        // In the GUI context the quill resolves to playwright_gui, while held in third person the
        // map above expects playwright_tp.
        assertTrue(drawnBy("playwright_gui", held(ItemDisplayContext.GUI)));
    }

    @Test
    void aScrollCaseShowsItsRingsOnlyWhileUsed() {
        Minecraft mc = Minecraft.getInstance();
        ItemStack scrollCase = new ItemStack(ModItems.scroll_case.get());
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, scrollCase);
        Launcher.tick(1);
        var renderer = bake("scroll_case");
        // The idle count is taken before use begins. The same baked renderer is reused, so only
        // the stack's use state and the pushed context differ between the two counts.
        int idle = drawn(renderer, scrollCase);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(3);
        // The hand layer hands the use to the renderer while it draws the held item.
        ItemUseRenderBridge.pushFirstPersonContext(mc.player, mc.player.getMainHandItem(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
        int used = drawn(renderer, mc.player.getMainHandItem());
        // The pushed context is popped straight after drawing so it does not carry into later
        // draws.
        ItemUseRenderBridge.popContext();
        Launcher.player().releaseUsingItem();
        // Releasing the use and emptying the hand come before the assertion, so they run even when
        // the counts disagree.
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        assertTrue(used > idle, "rings while used: " + used + " vs " + idle);
    }
}

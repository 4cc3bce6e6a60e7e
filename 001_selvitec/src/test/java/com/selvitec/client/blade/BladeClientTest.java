/*
 * Checks the blade's client side: the tooltip lines of a reforge material and of a blade, the
 * pick-block canceller, the recipe panel opened from an advancement, and the vertex counts of the
 * held, icon and first-person models. stack copies the first creative-tab stack that matches a
 * predicate, so each test changes only its own copy. Draws are counted through SubmitNodeStorage
 * and GuiGraphicsExtractor, not by pixels on screen. cleanUp empties the hand, resets experience
 * and closes the recipe panel.
 */
package com.selvitec.client.blade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.item.NamedBlades;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.state.RecipeComponents;
import com.selvitec.client.blade.render.BladeFirstPersonRender;
import com.selvitec.client.blade.render.BladeHoldState;
import com.selvitec.client.blade.render.BladeItemRenderer;
import com.selvitec.client.blade.render.BladeModelManager;
import com.selvitec.mixin.client.AdvancementTabAccessor;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The blade's client side: its models drawn, its tooltips, the pick-block guard and the recipe shown over the advancements screen. */
class BladeClientTest extends Launched {
    @AfterEach
    void cleanUp() {
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.experienceLevel = 0;
        // AdvancementsRecipeView is used only through static calls, so a panel left open would add
        // draws to the next test unless it is cleared.
        AdvancementsRecipeView.clear();
        Launcher.tick(1);
    }

    /**
     * Throws if no creative-tab stack matches; the copy keeps the tab's own stack unchanged.
     */
    private static ItemStack stack(java.util.function.Predicate<ItemStack> which) {
        return NamedBlades.creativeStacks(Launcher.level().registryAccess()).stream().filter(which).findFirst().orElseThrow().copy();
    }

    /**
     * Lines as the client player sees them with normal flags, turned into plain strings so
     * contains can compare them.
     */
    private static List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).stream()
                .map(Component::getString).toList();
    }

    @Test
    void aReforgeMaterialListsWhatItNeedsAndABladeItsSpecialEffect() {
        // A reforge material is any stack that carries REQUIRED_BLADE; its lines name the anvil,
        // the blade it needs and the broken condition.
        List<String> lines = tooltip(stack(s -> s.has(RecipeComponents.REQUIRED_BLADE)));
        assertTrue(lines.contains("selvitec.tooltip.material"), lines.toString());
        assertTrue(lines.contains("selvitec.tooltip.material.requiredobjects.anvil"));
        assertTrue(lines.contains("item.selvitec.simple.white"));
        assertTrue(lines.contains("selvitec.tooltip.material.broken"));
        ItemStack blade = stack(s -> BladeState.has(s));
        // Once the effects list is set, a special-effect line appears; it is matched only by its
        // prefix.
        BladeState.of(blade).setEffects(List.of("wither_edge"));
        assertTrue(tooltip(blade).stream().anyMatch(l -> l.startsWith("selvitec.tooltip.special_effect")));
    }

    @Test
    void pickBlockIsCancelledWhileABladeIsInTheMainHand() {
        // With an empty hand nothing is cancelled; the tick after equipping lets the client see
        // the new main-hand item before the second check.
        assertFalse(BlockPickCanceller.cancels(mc.player));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack(s -> BladeState.has(s)));
        Launcher.tick(1);
        assertTrue(BlockPickCanceller.cancels(mc.player));
    }

    @Test
    void clickingABladeAdvancementDrawsItsRecipeAndARightClickClearsIt() {
        // Uses the server's real s_wood advancement, so the panel has a recipe to show.
        var holder = Launcher.server().getAdvancements().get(com.selvitec.SelvitecMaxMod.id("blade/s_wood"));
        // A bare tab with the advancement placed at (10, 10), built without opening the screen.
        AdvancementTab tab = new AdvancementTab();
        tab.addAdvancement(holder, 10, 10);
        // What the screen's click hook hands on: the selected tab's widgets and scroll, read through its accessor.
        var selected = (AdvancementTabAccessor) tab;
        // A 400 x 300 screen puts the tree's inside at (83, 98); the widget sits 10 in.
        AdvancementsRecipeView.onClick(400, 300, 83 + 12, 98 + 12, 0, selected.selvitec$widgets().values(),
                selected.selvitec$scrollX(), selected.selvitec$scrollY());
        // The extractor records draw calls, so the panel's content is checked by how many draws it
        // makes.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(400, 300);
        AdvancementsRecipeView.extract(g, 400, 300, 0, 0, 0F);
        assertTrue(g.drawCount() > 3, "container, icon and the recipe's items");
        // Button 1, the right click, closes the panel wherever it lands; the next extract then
        // records no draws.
        AdvancementsRecipeView.onClick(400, 300, 0, 0, 1, selected.selvitec$widgets().values(), 0, 0);
        GuiGraphicsExtractor after = new GuiGraphicsExtractor(400, 300);
        AdvancementsRecipeView.extract(after, 400, 300, 0, 0, 0F);
        assertEquals(0, after.drawCount());
    }

    @Test
    void aHeldBladeIsDrawnWithItsSheathItsIconWithAGaugeAndInFirstPersonFromTheMainHandOnly() {
        ItemStack blade = stack(s -> BladeState.has(s));
        player.setItemInHand(InteractionHand.MAIN_HAND, blade);
        Launcher.tick(1);
        // The blade and sheath draw under the default texture's cutout type, and the held and
        // first-person counts are read under this key.
        RenderType paint = RenderTypes.entityCutout(BladeModelManager.DEFAULT_TEXTURE);
        // The hold state as BladeAvatarRenderMixin adds it, drawn by the blade layer of the player's renderer.
        EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
        AvatarRenderState state = (AvatarRenderState) dispatcher.extractEntity(mc.player, 0F);
        // The hold state is attached by hand because the render state is built outside a normal
        // frame.
        state.setData(BladeHoldState.KEY, BladeHoldState.capture(mc.player, 0F));
        SubmitNodeStorage held = new SubmitNodeStorage();
        dispatcher.submit(state, new CameraRenderState(), 0, 0, 0, new PoseStack(), held);
        assertEquals(96, held.verticesByType().get(paint), "blade and sheath, twelve triangles each");

        // Baked for the GUI context with no baking input; extractArgument turns the blade stack
        // into the renderer's argument.
        SpecialModelRenderer<BladeItemRenderer.Arg> icon = new BladeItemRenderer.Unbaked(ItemDisplayContext.GUI).bake(null);
        SubmitNodeStorage slot = new SubmitNodeStorage();
        icon.submit(icon.extractArgument(blade), new PoseStack(), slot, 0, 0, false, 0);
        // The gauge draws under its own translucent type, so its vertices are counted apart from
        // the blade's.
        assertEquals(96, slot.verticesByType().get(RenderTypes.entityTranslucent(SelvitecMaxMod.id("blade/model/util/durability.png"))),
                "the gauge's base and fill");

        // Each hand as FirstPersonHandMixin brackets it: the main hand, then the off hand.
        SubmitNodeStorage[] hands = {new SubmitNodeStorage(), new SubmitNodeStorage()};
        // i == 0 marks the main hand; each submitHeld sits between beginHand and endHand, in that
        // order.
        for (int i = 0; i < 2; i++) {
            BladeFirstPersonRender.beginHand(blade, i == 0);
            BladeFirstPersonRender.submitHeld(new ItemStackRenderState(), new PoseStack(), hands[i], 0, 0, 0);
            BladeFirstPersonRender.endHand();
        }
        assertEquals(96, hands[0].verticesByType().get(paint));
        // The off hand gets no submits at all, which is stricter than zero vertices.
        assertEquals(0, hands[1].submitCount());
    }
}

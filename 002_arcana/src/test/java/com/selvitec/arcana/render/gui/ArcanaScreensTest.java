/*
 * Opens each of arcana's screens the way the client does, by clicking a block, pressing a key or
 * using an item. It then works each screen with simulated mouse clicks, typed characters and
 * scrolling, and reads the outcome on the server side, in block entities, player settings, arcana
 * data or the held item. The helpers hold the steps the tests share: rightClick places a block and
 * uses it, click presses a widget, and typeIntoFirstField focuses, clears and fills the first
 * field. drawn counts one frame's draw calls, and pickOnWheel holds a key, points the mouse and
 * releases the key. After most edits a tick runs before the server-side value is checked.
 */
package com.selvitec.arcana.render.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.containers.ModContainers;
import com.selvitec.arcana.containers.ScrollCaseInventory;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.render.gui.guide.PageGui;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Arcana's screens as the player opens and works them: each edit or pick reaches the server.
 */
class ArcanaScreensTest extends SpellKit {

    private static final Minecraft MC = Minecraft.getInstance();

    /** Places the block and right-clicks it with an empty hand, as the client does. */
    private static Screen rightClick(BlockPos pos, Block block) {
        // Flag 3 updates the neighbours and sends the new block to clients, so the client sees it
        // before the click is made.
        Launcher.level().setBlock(pos, block.defaultBlockState(), 3);
        // The hit is at the block's centre on its top face, and the screen that the use opens is
        // read straight back from the client.
        MC.gameMode.useItemOn(MC.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return MC.gui.screen();
    }

    private static void click(Screen screen, AbstractWidget widget) {
        // The press lands 2 pixels inside the widget's top-left corner, using button 0, the left
        // button.
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + 2, widget.getY() + 2, new MouseButtonInfo(0, 0)), false);
    }

    /** Types into the first field of the screen after clearing it. */
    private static void typeIntoFirstField(Screen screen, String text) {
        // This cast assumes the screen lists an EditBox as its first child. Any other widget there
        // throws ClassCastException.
        EditBox box = (EditBox) screen.children().get(0);
        // Clicking gives the box focus, so the characters typed below go into it. The box is
        // cleared first so the new text replaces the old value rather than adding to it.
        click(screen, box);
        box.setValue("");
        for (char c : text.toCharArray()) {
            // Each character goes through the screen's charTyped, the same route keyboard input
            // takes, so the screen's own handling of edits runs.
            screen.charTyped(new CharacterEvent(c, 0));
        }
    }

    private static int drawn(Screen screen, int mouseX, int mouseY) {
        // The render state is gathered for a fixed 427 by 240 area, and the result is the number
        // of draw calls made.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(427, 240);
        screen.extractRenderState(graphics, mouseX, mouseY, 0f);
        return graphics.drawCount();
    }

    @Test
    void projectorScreenSendsEachEditAndClampsIt() {
        BlockPos pos = new BlockPos(40, 0, 40);
        // The server takes edits only from a player in reach of the projector.
        stand(40.5, 0, 38.5);
        Screen screen = rightClick(pos, ModBlocks.projector.get());
        assertInstanceOf(ArcaneCircleProjectorScreen.class, screen);
        // More than 22 draw calls shows the fields and labels were drawn.
        assertTrue(drawn(screen, 0, 0) > 22, "fields and labels drawn");
        var projector = (ArcaneCircleProjectorTileEntity) Launcher.level().getBlockEntity(pos);
        typeIntoFirstField(screen, "100");
        // The tick lets the edit reach the server before the projector is read.
        Launcher.tick(1);
        assertEquals(100, projector.pv.getCr());
        typeIntoFirstField(screen, "300");
        Launcher.tick(1);
        // Red is clamped to 255 before it is sent.
        assertEquals(255, projector.pv.getCr());
        // The block is removed so the position is left empty for later tests.
        Launcher.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void fogProjectorScreenSendsATypedField() {
        BlockPos pos = new BlockPos(42, 0, 40);
        stand(42.5, 0, 38.5);
        Screen screen = rightClick(pos, ModBlocks.fogProjector.get());
        assertInstanceOf(FogProjectorScreen.class, screen);
        // More than 21 draw calls shows the fields and labels were drawn.
        assertTrue(drawn(screen, 0, 0) > 21);
        // The first field is the particle fog's size.
        typeIntoFirstField(screen, "12");
        // The server takes the edit as its next tick starts.
        Launcher.tick(2);
        // The size is stored as a float, so "12" is read back as 12f.
        assertEquals(12f, ((FogProjectorTileEntity) Launcher.level().getBlockEntity(pos)).get_particle_fog_size());
        Launcher.level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Test
    void settingsKeyOpensTheSpellListAndAColourEditReachesTheServer() {
        // The key is pressed for one tick so the client's key handling sees it, then released so
        // the list screen is not opened again on the next tick.
        KeyMapping.set(Keybinds.settingsGUI.key, true);
        Launcher.tick(1);
        KeyMapping.set(Keybinds.settingsGUI.key, false);
        Screen list = MC.gui.screen();
        assertInstanceOf(PlayerSettingsGUI.class, list);
        // The list is drawn once before it is clicked, as a frame would be shown before the player
        // can click.
        drawn(list, 0, 0);
        // The first row is the sevenfold bloom's colours.
        list.mouseClicked(new MouseButtonEvent(list.width / 2.0, 40, new MouseButtonInfo(0, 0)), false);
        Screen spell = MC.gui.screen();
        assertInstanceOf(SpellSettingGUI.class, spell);
        typeIntoFirstField(spell, "42");
        Launcher.tick(1);
        // The first int setting of the bloom now reads 42 on the server side.
        assertEquals(42, ArcanaSettings.getIntSettings(Launcher.player(), ArcanaSettings.Spell.SEVENFOLD_BLOOM).get(0));
        // Closing the colour screen goes back to the list.
        spell.onClose();
        assertInstanceOf(PlayerSettingsGUI.class, MC.gui.screen());
    }

    @Test
    void guidebookTurnsPagesAndSavesThePageOnClose() {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.guidebook.get()));
        MC.gameMode.useItem(MC.player, InteractionHand.MAIN_HAND);
        PageGui first = (PageGui) MC.gui.screen();
        // The page the book opens on is read at the start, so the test does not depend on a
        // particular starting page.
        int page = first.getGuidebook().getCurrentPage();
        assertTrue(drawn(first, 0, 0) > 3);
        // A vertical scroll of -1 turns forward one page. The screen is fetched again afterwards,
        // so the check does not rely on the earlier object.
        first.mouseScrolled(0, 0, 0, -1);
        PageGui next = (PageGui) MC.gui.screen();
        assertEquals(page + 1, next.getGuidebook().getCurrentPage());
        next.onClose();
        assertNull(MC.gui.screen());
        // The tick lets the page saved on close reach the server before the player's arcana is
        // read.
        Launcher.tick(1);
        assertEquals(page + 1, Utils.getPlayerArcana(Launcher.player()).getGuidePage());
    }

    /** Holds the ability key with the item in hand, points at (dx, dy) from the wheel's centre and lets go. */
    private static Screen pickOnWheel(ItemStack held, int dx, int dy) {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, held);
        KeyMapping.set(Keybinds.changeScrollCase.key, true);
        Launcher.tick(1);
        Screen wheel = MC.gui.screen();
        // Drawing with the mouse at the centre plus (dx, dy) sets the pick that the release then
        // applies.
        drawn(wheel, wheel.width / 2 + dx, wheel.height / 2 + dy);
        KeyMapping.set(Keybinds.changeScrollCase.key, false);
        // After the key is released, two ticks pass before checking that the wheel has closed.
        Launcher.tick(2);
        assertNull(MC.gui.screen());
        return wheel;
    }

    @Test
    void scrollCaseWheelPicksTheSectorUnderTheMouseOnRelease() {
        // Below and left of the centre is the second of the three sectors.
        assertInstanceOf(WheelGui.class, pickOnWheel(new ItemStack(ModItems.scroll_case.get()), -60, 80));
        // Slot indices start at 0, so 1 is the second sector.
        assertEquals(1, ScrollCase.getSlot(Launcher.player().getMainHandItem()));
    }

    @Test
    void aSneakingUseOpensTheScrollCasesSlots() {
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.scroll_case.get()));
        sneak(true);
        // The use runs through the server's game mode, and the player is sneaking, so it opens the
        // scroll case menu rather than doing the plain use.
        Launcher.player().gameMode.useItem(Launcher.player(), Launcher.level(), Launcher.player().getMainHandItem(), InteractionHand.MAIN_HAND);
        sneak(false);
        var menu = assertInstanceOf(ScrollCaseInventory.class, Launcher.player().containerMenu);
        // The client opens the screen registered for the menu's type.
        Screen screen = MenuScreens.create(ModContainers.SCROLL_CASE.get(), menu, MC.player.getInventory(), Component.empty());
        MC.gui.setScreen(screen);
        assertInstanceOf(ScrollCaseInventoryGui.class, screen);
        // More than one draw call covers the panel and its slots.
        assertTrue(drawn(screen, 0, 0) > 1, "panel and slots");
        // The container is closed so the player does not keep this menu open into later tests.
        Launcher.player().closeContainer();
    }

    @Test
    void replicaWheelPicksADamageType() {
        // Below and left of the centre, the third of the seven sectors.
        assertInstanceOf(ReplicaGui.class, pickOnWheel(new ItemStack(ModItems.replica.get()), -40, 80));
        // Index 2 is the third sector, counting from 0.
        assertEquals(2, Replica.getSelectedSlot(Launcher.player().getMainHandItem()));
    }
}

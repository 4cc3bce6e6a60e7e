/*
 * Each test plays the client's side of an arcana screen or click, then ticks and checks the state
 * the server stored. It either sends the packet a screen would send through
 * PacketHandler.sendToServer, or drives the client's game mode and key mappings. The state checked
 * covers guidebook pages, spell colour settings, projector circles on armour, fame for fiction,
 * and projector block values. Some results are also read back from the client player or screen to
 * show the round trip. Blocks and world records a test adds are removed before it ends.
 */
package com.selvitec.arcana.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.client.PlaywrightClientEffect;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;
import com.selvitec.arcana.dataattachments.settingsarcana.ArcanaSettings;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.playwright.WrittenEvaluation;
import com.selvitec.arcana.render.gui.guide.PageGui;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The arcana screens and clicks whose result the client sends to the server. */
class ScreenJobsTest extends SpellKit {

    @Test
    void guidebookReopensOnTheLastPageRead() {
        var mc = Minecraft.getInstance();
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.guidebook.get()));
        // What a page screen sends as it closes.
        PacketHandler.sendToServer(new SavePagePacket(2));
        // Two ticks let the server store page 2 on the held guidebook before the client uses it.
        Launcher.tick(2);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        // Using the book opens a PageGui whose guidebook starts on the saved page rather than the
        // first.
        assertEquals(2, ((PageGui) mc.gui.screen()).getGuidebook().getCurrentPage());
    }

    @Test
    void spellColoursReachTheServerAndComeBack() {
        int spell = ArcanaSettings.Spell.HEX_BOLT.ordinal();
        // Six colour values for the hex bolt are sent. After two ticks they must read back
        // unchanged and in order from both the server player and the client player.
        PacketHandler.sendToServer(new SettingsUpdatePacket(spell, List.of(1, 2, 3, 4, 5, 6)));
        Launcher.tick(2);
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ArcanaSettings.getIntSettings(Launcher.player(), ArcanaSettings.Spell.HEX_BOLT));
        assertEquals(List.of(1, 2, 3, 4, 5, 6), ArcanaSettings.getIntSettings(Minecraft.getInstance().player, ArcanaSettings.Spell.HEX_BOLT));
    }

    @Test
    void armourTakesTheProjectorsCircleByClickAndKeys() {
        var mc = Minecraft.getInstance();
        BlockPos pos = new BlockPos(110, 0, 100);
        Launcher.level().setBlock(pos, ModBlocks.projector.get().defaultBlockState(), 3);
        var projector = (ArcaneCircleProjectorTileEntity) Launcher.level().getBlockEntity(pos);
        // Giving an iron ingot a head Equippable component is enough for the projector to treat it
        // as armour.
        ItemStack helmet = new ItemStack(Items.IRON_INGOT);
        helmet.set(DataComponents.EQUIPPABLE, Equippable.builder(EquipmentSlot.HEAD).build());
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, helmet);
        var hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // The player stands a block and a half short of the projector along z.
        stand(110.5, 0, 98.5);
        // The player's right click runs the block's use on the client's level: an armour click.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        Launcher.tick(2);
        // A plain click puts one of the projector's circles on the helmet.
        assertEquals(1, Utils.getProjectorEnchant(helmet).getPv().size());
        // With the changeScrollCase key held, the same click adds a second circle, making two.
        Keybinds.changeScrollCase.setDown(true);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        Keybinds.changeScrollCase.release();
        Launcher.tick(2);
        assertEquals(2, Utils.getProjectorEnchant(helmet).getPv().size());
        // With the draw key held, a click removes one, bringing the count back to one.
        Keybinds.drawArcaneCircle.setDown(true);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit);
        Keybinds.drawArcaneCircle.release();
        // consumeClick drains the press left queued by setDown, so the draw key's own job does not
        // run on the ticks that follow.
        Keybinds.drawArcaneCircle.consumeClick();
        Launcher.tick(2);
        assertEquals(1, Utils.getProjectorEnchant(helmet).getPv().size());
        Launcher.level().removeBlock(pos, false);
    }

    @Test
    void turningThePagesOfAnotherWritersFictionAddsFame() throws InterruptedException {
        var mc = Minecraft.getInstance();
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(Filterable.passThrough("Tale"), "Someone", 0,
                List.of(Filterable.passThrough(Component.literal("Once upon a time")), Filterable.passThrough(Component.literal("The end"))), true));
        var world = Utils.getWorldArcana(Launcher.level());
        // A fiction record is built from the book's text and a random uuid and registered in the
        // world's player creations. Its fame field is what the test watches.
        var fiction = new FictionData(0, 0, WrittenEvaluation.getBookText(book), 0, UUID.randomUUID(), null);
        world.playerCreations.put(fiction, fiction.uuid);
        Launcher.player().setItemInHand(InteractionHand.MAIN_HAND, book);
        Launcher.tick(1);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        // The 600 ms sleep is real time spent with the book open before the turn to page 1 is
        // reported. The turn to page 2 follows with no wait.
        Thread.sleep(600);
        PlaywrightClientEffect.bookPageDetection(1);
        Launcher.tick(1);
        // One counted page turn earns one fame.
        assertEquals(1, fiction.fame);
        // Paging back, or paging again too soon, earns nothing.
        PlaywrightClientEffect.bookPageDetection(2);
        Launcher.tick(1);
        assertEquals(1, fiction.fame);
        // Removing the record keeps the world data as it was for other tests.
        world.playerCreations.remove(fiction);
    }

    @Test
    void projectorScreensSetTheirBlocksValuesIfTheirOwnerMayEdit() {
        BlockPos fogPos = new BlockPos(1, 0, 3);
        BlockPos circlePos = new BlockPos(2, 0, 3);
        Launcher.player().teleportTo(1.5, 0, 1.5);
        Launcher.level().setBlock(fogPos, ModBlocks.fogProjector.get().defaultBlockState(), 3);
        Launcher.level().setBlock(circlePos, ModBlocks.projector.get().defaultBlockState(), 3);
        var circle = (ArcaneCircleProjectorTileEntity) Launcher.level().getBlockEntity(circlePos);
        // A random caster on the circle projector means the test player is not its owner.
        circle.caster = UUID.randomUUID();
        // The circle's size is saved so the packet can try to set it one higher.
        float size = circle.pv.csize;
        PacketHandler.sendToServer(new FogProjectorUpdatePacket(fogPos, 3f, 10, 20, 30, 40, 0.5f, 0.25f, false, true, false,
                0.1f, 0.2f, 0.3f, true, 7, 11, 6f, 50, 60, 70, 0.75f, true));
        PacketHandler.sendToServer(new ArcaneCircleProjectorUpdatePacket(1, 2, 3, 4, 0.5f, 0.6f, 0.7f, size + 1, 5f, 10f, 20f, 30f,
                true, false, circlePos, 3, 4, 1.5f, 6f, 7f, 8f, 9f, 11f, 12f, 13f, true));
        Launcher.tick(3);
        var fog = (FogProjectorTileEntity) Launcher.level().getBlockEntity(fogPos);
        // The fog projector's stored size, speed and camera toggle show where packet arguments
        // land: 3f as the fog size and 0.25f as the speed.
        assertEquals(3f, fog.get_particle_fog_size());
        assertEquals(0.25f, fog.get_particle_fog_speed());
        assertTrue(fog.get_camera_fog_toggle());
        // A projector someone else owns keeps its values.
        assertEquals(size, circle.pv.csize);
        Launcher.level().removeBlock(fogPos, false);
        Launcher.level().removeBlock(circlePos, false);
    }
}

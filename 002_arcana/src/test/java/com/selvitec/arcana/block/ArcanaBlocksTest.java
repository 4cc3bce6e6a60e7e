/*
 * Places arcana's utility blocks from their items through the player's game mode and then drives
 * them as a player would. A stick copies a projector's settings, and a sneaking click with that
 * stick writes them into a projector or back into a fog projector. An empty hand fills the mana
 * circuit. Each test works near its own x, from ten thousand out, so the chunks SpellKit clears
 * after one test never hold another test's blocks. A config value that a test changes is put back
 * in a finally block, along with the ground it altered.
 */
package com.selvitec.arcana.block;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.tile.ArcaneCircleProjectorTileEntity;
import com.selvitec.arcana.tile.FogProjectorTileEntity;
import com.selvitec.arcana.tile.circuits.ManaCircuitTileEntity;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * The blocks beside the spell circles: the circle projector, the fog projector and the mana
 * circuit, each placed from its item and used by the player, and the black fire.
 */
class ArcanaBlocksTest extends SpellKit {

    /** Places the block from its item on the ground at (x, z), as the player; returns where it stands. */
    private static BlockPos place(Block block, int x, int z) {
        // Clicks the top face of the block at y -1 so the new block lands at y 0. useOn also
        // records the chunk so that cleanup runs there.
        useOn(new BlockPos(x, -1, z), new ItemStack(block));
        return new BlockPos(x, 0, z);
    }

    @Test
    void aCircleProjectorTurnsItsCircleAndPassesItsLookByStick() {
        var p = ready();
        stand(10000.5, 0, -2);
        BlockPos from = place(ModBlocks.projector.get(), 10000, 0);
        BlockPos to = place(ModBlocks.projector.get(), 10003, 0);
        var a = (ArcaneCircleProjectorTileEntity) level().getBlockEntity(from);
        var b = (ArcaneCircleProjectorTileEntity) level().getBlockEntity(to);
        assertEquals(p.getUUID(), a.caster);
        // With a speed of 2 and a size of 3, the five ticks below take crotation from 0 to 10, 2
        // for each tick.
        a.pv.cspeed = 2;
        a.pv.csize = 3;
        Launcher.tick(5);
        assertEquals(10, a.pv.crotation, 1e-4);

        ItemStack stick = new ItemStack(Items.STICK);
        // A plain click with the stick stores the projector's look on it, including the size of 3.
        useOn(from, stick);
        assertTrue(Utils.hasProjectorEnchant(stick), "the stick took the look");
        // A sneaking click with the stick gives the look to another projector the player may edit.
        var mc = Minecraft.getInstance();
        // Sneak is held through the client's key so that the server's player is sneaking when the
        // client's click arrives. Each click goes through the client's game mode and needs a tick
        // to be handled on the server.
        sneak(true);
        // A random caster makes the second projector someone else's, so this first click must
        // leave its size unchanged.
        b.caster = UUID.randomUUID();
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(to));
        Launcher.tick(1);
        assertNotEquals(3, b.pv.csize, 1e-4, "someone else's projector is not changed");
        // Setting the caster back to the player lets the second click copy size 3 across.
        b.caster = p.getUUID();
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(to));
        Launcher.tick(1);
        sneak(false);
        assertEquals(3, b.pv.csize, 1e-4);
    }

    @Test
    void aFogProjectorIsKeptByItsChunkAndWritesItsFogOnAStick() {
        ready();
        stand(10100.5, 0, -2);
        BlockPos pos = place(ModBlocks.fogProjector.get(), 10100, 0);
        // Placing the block records its position in the chunk's arcana. Destroying it at the end
        // removes that record again.
        assertTrue(Utils.getChunkArcana(level().getChunkAt(pos)).getFogProjectors().contains(pos));
        var te = (FogProjectorTileEntity) level().getBlockEntity(pos);
        // Size 7 is set on the server's block entity and should come back unchanged through the
        // stick.
        te.set_particle_fog_size(7);
        ItemStack stick = new ItemStack(Items.STICK);
        useOn(pos, stick);
        assertEquals(7, Utils.getFogProjectorEnchant(stick).getPv().get_particle_fog_size(), 1e-4);
        // A sneaking click with the stick loads its fog back into the projector.
        te.set_particle_fog_size(2);
        var mc = Minecraft.getInstance();
        sneak(true);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(pos));
        Launcher.tick(1);
        sneak(false);
        assertEquals(7, te.get_particle_fog_size(), 1e-4);
        level().destroyBlock(pos, false);
        assertFalse(Utils.getChunkArcana(level().getChunkAt(pos)).getFogProjectors().contains(pos));
    }

    @Test
    void aClientComingUponAChunkLearnsItsFogProjectors() {
        BlockPos pos = new BlockPos(10400, 0, 0);
        level().setBlock(pos, ModBlocks.fogProjector.get().defaultBlockState(), 3);
        // The projector's news goes out to the players near it: none.
        Launcher.tick(21);
        // This is the client's copy of the chunk. After 21 ticks with the player far away it still
        // has no record of the projector. Four ticks after the player stands two blocks off, it
        // does.
        var seen = Minecraft.getInstance().level.getChunkAt(pos);
        assertFalse(Utils.getChunkArcana(seen).getFogProjectors().contains(pos));
        stand(10400.5, 0, -2);
        Launcher.tick(4);
        assertTrue(Utils.getChunkArcana(seen).getFogProjectors().contains(pos));
    }

    @Test
    void aManaCircuitStoresTheCastersManaAndPaysForTheirCircles() {
        var p = ready();
        stand(10200.5, 0, -2);
        BlockPos pos = place(ModBlocks.manaCircuitBlock.get(), 10200, 0);
        var circuit = (ManaCircuitTileEntity) level().getBlockEntity(pos);
        // An empty-hand click moves mana from the player into the circuit, so the player's loss
        // equals exactly what the circuit now holds.
        int before = mana();
        useOn(pos, ItemStack.EMPTY);
        assertTrue(circuit.getMana() > 0);
        assertEquals(before - circuit.getMana(), mana(), "the mana came from the player");
        assertEquals(p.getUUID(), circuit.getOwnerUUID());
        useOn(pos, new ItemStack(ModItems.faeEssence.get()));
        assertTrue(circuit.getFae(), "fae essence lets the fae draw on it");
        // A sneaking click with an empty hand switches the circuit on.
        sneak(true);
        useOn(pos, ItemStack.EMPTY);
        sneak(false);
        assertTrue(circuit.isOn());

        // A switched-on circuit pays for its owner's circle nearby before the owner does.
        BlockPos c = infuse(new BlockPos(10203, 0, 0), false,
                ModItems.powderedEmerald.get(), ModItems.powderedEmerald.get(), ModItems.powderedEmerald.get());
        // Three emerald powders make a circle next to the circuit. An iron powder item is dropped
        // onto it with no motion, so it stays on the circle. Twenty-one ticks later the circuit
        // holds less mana while the player's mana is still at before.
        int stored = circuit.getMana();
        before = mana();
        ItemEntity powder = new ItemEntity(level(), c.getX() + 0.5, 0.1, c.getZ() + 0.5, new ItemStack(ModItems.powderedIron.get()));
        powder.setDeltaMovement(0, 0, 0);
        level().addFreshEntity(powder);
        Launcher.tick(21);
        assertTrue(circuit.getMana() < stored);
        assertEquals(before, mana());
        // Clears any items left around the circle.
        discard(level().getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(c).inflate(1)));
    }

    @Test
    void anOldBlackFireOnNetherrackUpdatesWithoutAThrow() {
        stand(10300.5, 0, -2);
        BlockPos pos = new BlockPos(10300, 0, 0);
        level().setBlockAndUpdate(pos.below(), Blocks.NETHERRACK.defaultBlockState());
        // The update period is saved and set to 1. The seven ticks that follow then run the fire's
        // update repeatedly on a block already at its top age.
        int every = MTConfig.BLACK_FLAME_UPDATE_TICKS;
        MTConfig.BLACK_FLAME_UPDATE_TICKS = 1;
        try {
            // Age 15 is the top of its range; on netherrack the fire does not die of age.
            level().setBlockAndUpdate(pos, ModBlocks.blackFireBlock.get().defaultBlockState().setValue(BlackFireBlock.AGE, 15));
            assertDoesNotThrow(() -> Launcher.tick(7));
            assertEquals(15, level().getBlockState(pos).getValue(BlackFireBlock.AGE), "it burns on at its top age");
        } finally {
            MTConfig.BLACK_FLAME_UPDATE_TICKS = every;
            // The ground is put back to grass here because SpellKit's cleanup removes only arcane
            // block entities and creatures, not plain blocks.
            level().setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            level().setBlockAndUpdate(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState());
        }
    }
}

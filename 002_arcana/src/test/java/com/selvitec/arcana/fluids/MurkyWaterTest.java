package com.selvitec.arcana.fluids;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** Murky water placed in the world: its chunk keeps, and tells clients of, its lake. */
class MurkyWaterTest extends SpellKit {

    @Test
    void murkyWaterIsKeptAsItsChunksLake() {
        BlockPos source = new BlockPos(302, 0, 300);
        // As the bucket pours it: the fluid's source block.
        Launcher.level().setBlock(source, ModBlocks.murkyFluid.get().defaultBlockState(), 11);
        assertTrue(Launcher.level().getBlockState(source).is(ModBlocks.murkyFluid.get()));
        Launcher.tick(4);
        assertTrue(Utils.getChunkArcana(Minecraft.getInstance().level.getChunkAt(source)).getLakeBlocks().contains(source));
        assertTrue(MurkyWaterBlock.murkies.isEmpty());
        Launcher.level().removeBlock(source, false);
        assertFalse(Utils.getChunkArcana(Launcher.level().getChunkAt(source)).getLakeBlocks().contains(source));
    }
}

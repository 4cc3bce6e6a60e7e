package com.selvitec.arcana.fluids;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Murky water poured in the world: its chunk keeps, and tells clients of, its lake. */
class MurkyWaterTest extends SpellKit {

    @Test
    void murkyWaterPouredFromItsBucketIsKeptAsItsChunksLake() {
        BlockPos source = new BlockPos(302, 0, 300);
        // Looking down at the ground in front of the feet, the player empties the bucket there.
        stand(302.5, 0, 299.5);
        player().setXRot(60);
        use(new ItemStack(ModItems.murkyBucket.get()));
        assertTrue(Launcher.level().getBlockState(source).is(ModBlocks.murkyWaterBlock.get()));
        assertTrue(player().getMainHandItem().is(Items.BUCKET), "the bucket is left empty");
        Launcher.tick(4);
        assertTrue(Utils.getChunkArcana(Minecraft.getInstance().level.getChunkAt(source)).getLakeBlocks().contains(source));
        assertTrue(MurkyWaterBlock.murkies.isEmpty());
        Launcher.level().removeBlock(source, false);
        assertFalse(Utils.getChunkArcana(Launcher.level().getChunkAt(source)).getLakeBlocks().contains(source));
    }
}

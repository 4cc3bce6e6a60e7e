/*
 * Checks that arcana's block entity renderers submit geometry. Each test places a block at a fixed
 * spot, runs its renderer through one frame's create, extract and submit steps, and counts the
 * vertices. Placed blocks are left in the level afterwards.
 */
package com.selvitec.arcana.render.tile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Arcana's placed blocks as the game draws them each frame through their block entity renderers.
 */
class ArcanaBlockEntityRenderersTest extends SpellKit {

    /** Vertices the block's renderer submits for the block entity at pos. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int drawn(BlockPos pos) {
        // Follows the order of a frame: create an empty state, fill it from the block entity at
        // partial tick 0 with the camera at the origin and null for the last argument, then submit
        // it into fresh storage.
        var blockEntity = Launcher.level().getBlockEntity(pos);
        BlockEntityRenderer renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(blockEntity);
        var state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, 0f, Vec3.ZERO, null);
        SubmitNodeStorage nodes = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), nodes, new CameraRenderState());
        return nodes.vertexCount();
    }

    /**
     * Places the block at y 0 and z 60 with the given x. The tests use different x values (60, 64,
     * 66), so each renderer reads its own block entity.
     */
    private static BlockPos place(int x, Block block) {
        BlockPos pos = new BlockPos(x, 0, 60);
        Launcher.level().setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    @Test
    void anUnpoweredProjectorProjectsItsCircle() {
        // The projector is placed in its default state, which this test takes as unpowered.
        assertTrue(drawn(place(60, ModBlocks.projector.get())) > 0, "projected circle");
    }

    @Test
    void manaCircuitsDrawTheirRingsAndCube() {
        assertTrue(drawn(place(64, ModBlocks.manaCircuitBlock.get())) > 0, "rings");
        assertTrue(drawn(place(66, ModBlocks.manaCircuitMagitechBlock.get())) > 0, "cube");
    }
}

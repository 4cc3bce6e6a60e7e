/*
 * Tests the monastery's gong and raked sand blocks by placing them with a test player and reading
 * block states, block entities and entities back from the shared level. The gong test places the
 * gong item and counts the part blocks around it. It then strikes a corner part through the client
 * game mode and shoots an arrow at the plate, following the GongBlockEntity's shaking flag across
 * ticks and checking that its renderer submits something, and finally breaks a part. The sand test
 * rakes three neighbouring sand blocks at different facings to check how one block's pattern
 * changes as its neighbours are raked, and that unsupported raked sand falls as plain sand. top
 * builds the hit result both tests use for a block's upper face.
 */
package com.selvitec.creature.structure.monastery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.structure.monastery.gong.GongBlockEntity;
import com.selvitec.creature.structure.monastery.gong.GongPartBlock;
import com.selvitec.creature.structure.monastery.gong.MonasteryGongs;
import com.selvitec.creature.structure.monastery.sand.MonasterySand;
import com.selvitec.creature.structure.monastery.sand.RakedSand;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The monastery's blocks: the gong that swings when struck, and sand raked into lines. */
class MonasteryBlocksTest {

    /**
     * A hit on the centre of the given block's upper face, as a click on its top would produce.
     */
    private static BlockHitResult top(BlockPos pos) {
        return new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aPlacedGongStandsThreeWideAndSwingsWhenAnyPartIsStruck() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4700.5, 0, 4697.5);
        ItemStack gong = new ItemStack(MonasteryGongs.GONG_ITEM);
        player.setItemInHand(InteractionHand.MAIN_HAND, gong);
        BlockPos ground = new BlockPos(4700, -1, 4700);
        player.gameMode.useItemOn(player, level, gong, InteractionHand.MAIN_HAND, top(ground));
        // The gong's base stands on the clicked block's top.
        BlockPos base = ground.above();
        assertTrue(level.getBlockState(base).is(MonasteryGongs.GONG));
        int parts = 0;
        // Scans a 3 by 3 by 3 box around and above the base; the eight parts plus the base fill
        // nine of its cells, one upright 3 by 3 face.
        for (BlockPos cell : BlockPos.betweenClosed(base.offset(-1, 0, -1), base.offset(1, 2, 1))) {
            if (level.getBlockState(cell).is(MonasteryGongs.GONG_PART)) parts++;
        }
        assertEquals(8, parts);

        GongBlockEntity plate = assertInstanceOf(GongBlockEntity.class, level.getBlockEntity(base));
        // The top corner: two above the base, then one step clockwise of the gong's FACING, which
        // is one of the part cells.
        BlockPos corner = base.above(2).relative(level.getBlockState(base).getValue(GongPartBlock.FACING).getClockWise());
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        Minecraft mc = Minecraft.getInstance();
        // Uses the corner from the client side with the local player and an empty main hand, not
        // through the server player.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(corner), Direction.NORTH, corner, false));
        Launcher.tick(1);
        assertTrue(plate.shaking, "a struck part rings the gong");
        // Still shaking 60 ticks later, so the ring lasts longer than that.
        Launcher.tick(60);
        assertTrue(plate.shaking);
        // Raw types let the dispatcher's renderer take the plate; its render state is built and
        // submitted by hand to check that something is drawn while it shakes.
        BlockEntityRenderer renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(plate);
        BlockEntityRenderState state = (BlockEntityRenderState) renderer.createRenderState();
        renderer.extractRenderState(plate, state, 0, Vec3.ZERO, null);
        SubmitNodeStorage drawn = new SubmitNodeStorage();
        renderer.submit(state, new PoseStack(), drawn, new CameraRenderState());
        assertTrue(drawn.submitCount() > 0);
        // At 161 ticks after the strike the ring has ended.
        Launcher.tick(100);
        assertFalse(plate.shaking, "and settles after its ring");

        // An arrow the player shoots at the plate rings it too.
        Arrow arrow = new Arrow(level, player, new ItemStack(Items.ARROW), null);
        Vec3 aim = Vec3.atCenterOf(base).subtract(arrow.position());
        // Speed 3 with no inaccuracy reaches the plate within the two ticks checked.
        arrow.shoot(aim.x, aim.y, aim.z, 3.0F, 0.0F);
        level.addFreshEntity(arrow);
        Launcher.tick(2);
        assertTrue(plate.shaking, "a shot rings the gong");

        // Breaking only the corner part must remove the base as well.
        player.gameMode.destroyBlock(corner);
        assertFalse(level.getBlockState(base).is(MonasteryGongs.GONG), "breaking a part takes the whole gong");
        CreatureTests.clear(4700, 0, 4700, 6);
    }

    @Test
    void rakedSandLinesJoinAtCornersAndUnsupportedItFallsAsPlainSand() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4800.5, 0, 4795.5);
        // a, b one step east of it and c one step south form an L with a at the corner, at the
        // level of the ground under the player.
        BlockPos a = new BlockPos(4800, -1, 4800), b = a.east(), c = a.south();
        for (BlockPos p : new BlockPos[]{a, b, c}) level.setBlockAndUpdate(p, Blocks.SAND.defaultBlockState());
        ItemStack rake = new ItemStack(MonasterySand.SAND_RAKE);
        player.setItemInHand(InteractionHand.MAIN_HAND, rake);
        player.setYRot(0);
        // Yaw 0 faces south when a is raked.
        player.gameMode.useItemOn(player, level, rake, InteractionHand.MAIN_HAND, top(a));
        // Yaw -90 faces east, along the line from a to b.
        player.setYRot(-90);
        player.gameMode.useItemOn(player, level, rake, InteractionHand.MAIN_HAND, top(b));
        assertEquals(RakedSand.Pattern.EAST_WEST, level.getBlockState(b).getValue(RakedSand.SHAPE), "raked along his facing");
        assertEquals(RakedSand.Pattern.EAST_WEST, level.getBlockState(a).getValue(RakedSand.SHAPE), "and the line it meets turns to join it");
        player.setYRot(0);
        player.gameMode.useItemOn(player, level, rake, InteractionHand.MAIN_HAND, top(c));
        // With b raked to the east and c raked to the south, a becomes the corner joining them.
        assertEquals(RakedSand.Pattern.SOUTH_EAST, level.getBlockState(a).getValue(RakedSand.SHAPE), "the lines join at the corner");
        // One point of wear per block raked, three in all.
        assertEquals(3, rake.getDamageValue());

        BlockPos high = new BlockPos(4805, 3, 4805);
        // Red raked sand at y 3 with nothing under it, so it falls.
        level.setBlockAndUpdate(high, MonasterySand.RED_RAKED_SAND.defaultBlockState());
        Launcher.tick(3);
        FallingBlockEntity falling = level.getEntitiesOfClass(FallingBlockEntity.class, new AABB(high).inflate(2)).get(0);
        // The falling entity carries plain sand, not the raked block that was placed.
        assertTrue(falling.getBlockState().is(Blocks.SAND));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        CreatureTests.clear(4802, 0, 4802, 10);
        // Puts grass back where the three sand blocks were.
        for (BlockPos p : new BlockPos[]{a, b, c}) level.setBlockAndUpdate(p, Blocks.GRASS_BLOCK.defaultBlockState());
    }
}

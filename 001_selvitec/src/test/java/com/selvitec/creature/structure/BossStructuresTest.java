package com.selvitec.creature.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.masked.SunmaskEntity;
import com.selvitec.creature.masked.SunmaskSeerEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The boss structures: the Sunmask Grove laid out around its fire, with its tribe at home there. */
class BossStructuresTest {

    @Test
    void theGroveLaysItsFireAndPostsAndSettlesItsTribeAroundThem() {
        ServerLevel level = CreatureTests.level();
        BlockPos centre = new BlockPos(5400, 0, 5400);
        SunmaskGrovePieces.GrovePiece grove = new SunmaskGrovePieces.GrovePiece(centre);
        // What world generation does with the piece in the chunk that holds its fire.
        grove.postProcess(level, null, null, RandomSource.create(3), grove.getBoundingBox(), ChunkPos.containing(centre), centre);
        assertTrue(level.getBlockState(centre).is(Blocks.CAMPFIRE));
        int posts = 0;
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-7, 0, -7), centre.offset(7, 0, 7))) {
            if (level.getBlockState(p).is(Blocks.STRIPPED_ACACIA_LOG)) posts++;
        }
        assertEquals(SunmaskGrovePieces.POSTS, posts);
        AABB round = new AABB(centre).inflate(SunmaskGrovePieces.RADIUS);
        var tribe = level.getEntitiesOfClass(SunmaskEntity.class, round);
        assertEquals(3, tribe.size());
        assertEquals(centre, tribe.get(0).getHomePosition(), "they keep to the grove");
        assertEquals(1, level.getEntitiesOfClass(SunmaskSeerEntity.class, round).size());

        // A chunk of the grove without the fire lays its part and no second tribe.
        BoundingBox edge = new BoundingBox(centre.getX() + 1, -1, centre.getZ() - 7, centre.getX() + 7, 3, centre.getZ() + 7);
        grove.postProcess(level, null, null, RandomSource.create(4), edge, ChunkPos.containing(centre.offset(5, 0, 0)), centre);
        assertEquals(3, level.getEntitiesOfClass(SunmaskEntity.class, round).size());
        CreatureTests.clear(5400, 0, 5400, 12);
        for (BlockPos p : BlockPos.betweenClosed(centre.offset(-7, 0, -7), centre.offset(7, 3, 7))) level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
    }
}

/*
 * Checks the snaremaw plant. It bites a player two blocks away without leaving its spawn x and z,
 * and drops one seed when killed. A seed planted on the top of a block grows a sprout, and the
 * sprout becomes a snaremaw. The sprout is aged by calling its own tick method GROW_TICKS times
 * rather than by advancing the world.
 */
package com.selvitec.creature.snaremaw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The snaremaw: a rooted plant that bites what comes near, grown from a seed through a sprout. */
class SnaremawTest {

    @Test
    void bitesAPlayerInReachWithoutMovingAndDropsASeed() {
        ServerPlayer player = CreatureTests.playerAt(2650.5, 0, 2652.5);
        SnaremawEntity maw = CreatureTests.spawn(SelvitecCreatures.SNAREMAW, 2650.5, 0, 2650.5);
        Vec3 rooted = maw.position();
        // The loop stops at the first loss of health or after 100 ticks. Only x and z are then
        // compared with the spawn position, to within a millionth; y is not checked.
        for (int i = 0; i < 100 && player.getHealth() == player.getMaxHealth(); i++) Launcher.tick(1);
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertEquals(rooted.x, maw.getX(), 1.0E-6);
        assertEquals(rooted.z, maw.getZ(), 1.0E-6);
        // A hundred damage kills the maw, and 25 ticks pass before exactly one seed is counted
        // within 3 blocks.
        maw.hurtServer(CreatureTests.level(), player.damageSources().playerAttack(player), 100);
        Launcher.tick(25);
        assertEquals(1, CreatureTests.dropped(maw, 3, SelvitecItems.SNAREMAW_SEED).size());
    }

    @Test
    void aPlantedSeedSproutsAndTheSproutGrowsIntoASnaremaw() {
        ServerPlayer player = CreatureTests.playerAt(2700.5, 0, 2690.5);
        ItemStack seeds = new ItemStack(SelvitecItems.SNAREMAW_SEED, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, seeds);
        BlockPos ground = new BlockPos(2700, -1, 2700);
        // The first use hits the north face and must plant nothing. The second hits the top face
        // and must plant one sprout, using up one of the two seeds.
        player.gameMode.useItemOn(player, CreatureTests.level(), seeds, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.NORTH, ground, false));
        assertTrue(sprouts(ground).isEmpty(), "only the top of a block takes a seed");
        player.gameMode.useItemOn(player, CreatureTests.level(), seeds, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        assertEquals(1, sprouts(ground).size());
        assertEquals(1, seeds.getCount());

        SnaremawSproutEntity sprout = SelvitecCreatures.SNAREMAW_SPROUT.spawn(CreatureTests.level(), new BlockPos(2705, 0, 2705), EntitySpawnReason.COMMAND);
        // Calling tick directly ages only this sprout. Afterwards it must be dead or removed, and
        // exactly one snaremaw must stand in the column above block 2705, 2705.
        for (int i = 0; i < SnaremawSproutEntity.GROW_TICKS; i++) sprout.tick();
        assertFalse(sprout.isAlive() && !sprout.isRemoved());
        assertEquals(1, CreatureTests.level().getEntitiesOfClass(SnaremawEntity.class, new AABB(2705, 0, 2705, 2706, 2, 2706)).size());
    }

    /**
     * Sprouts are searched for within one block of the space above the given ground block.
     */
    private static java.util.List<SnaremawSproutEntity> sprouts(BlockPos ground) {
        return CreatureTests.level().getEntitiesOfClass(SnaremawSproutEntity.class, new AABB(ground.above()).inflate(1));
    }
}

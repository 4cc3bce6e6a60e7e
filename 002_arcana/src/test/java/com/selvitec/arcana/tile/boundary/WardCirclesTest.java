/*
 * Checks each ward scroll by using it on the ground below a circle far out along the x axis,
 * ticking, then looking at what happened to a skeleton, an item, the caster or the nearby blocks.
 * Each test uses its own x between 2000 and 2700 so the wards stay apart, and most wait 21 ticks
 * after setting up what the ward should act on.
 */
package com.selvitec.arcana.tile.boundary;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.item.ModItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

/**
 * The wards: a ward scroll used on the ground draws its circle switched on, and each scan acts on
 * what is inside that the caster's spells don't spare.
 */
class WardCirclesTest extends SpellKit {

    /** Uses the ward scroll on the ground below {@code circle}; the ward is drawn there, switched on. */
    private static BoundaryArcaneCircleTileEntity ward(Item scroll, BlockPos circle) {
        // Readies the player and stands them 2.5 blocks north of the circle block's centre, then
        // uses the scroll on the block underneath. The result is null when no boundary circle
        // entity appears at circle.
        ready();
        stand(circle.getX() + 0.5, 0, circle.getZ() - 2.5);
        useOn(circle.below(), new ItemStack(scroll));
        return level().getBlockEntity(circle) instanceof BoundaryArcaneCircleTileEntity b ? b : null;
    }

    @Test
    void theAlarmWardWarnsOfANewcomer() {
        BlockPos c = new BlockPos(2000, 0, 0);
        assertTrue(ward(ModItems.boundaryAlarmScroll.get(), c).getSwitchOn());
        Launcher.tick(25);
        // heard() is called once before the spawn and its result is ignored. Only the call after
        // the 21 ticks is checked for the warning.
        heard();
        // The skeleton spawns 3.5 blocks east of the circle's block corner, within the ward.
        Skeleton sk = spawn(EntityTypes.SKELETON, c.getX() + 3.5, 0, c.getZ() + 0.5);
        Launcher.tick(21);
        assertTrue(heard().contains("has entered your boundary"));
        sk.discard();
    }

    @Test
    void theDrainingWardTakesLifeAndGivesItToTheCaster() {
        BlockPos c = new BlockPos(2100, 0, 0);
        ward(ModItems.boundaryDrainLifeScroll.get(), c);
        Skeleton sk = spawn(EntityTypes.SKELETON, c.getX() + 3.5, 0, c.getZ() + 0.5);
        // Health 10 leaves room below the maximum for the drain to add to the caster.
        player().setHealth(10);
        Launcher.tick(21);
        assertTrue(sk.getHealth() < sk.getMaxHealth());
        assertTrue(player().getHealth() > 10);
        sk.discard();
    }

    @Test
    void theSolidWardWallsOthersOutButLetsTheCasterThrough() {
        BlockPos c = new BlockPos(2200, 0, 0);
        BoundaryArcaneCircleTileEntity ward = ward(ModItems.boundaryTangibleScroll.get(), c);
        Skeleton sk = spawn(EntityTypes.SKELETON, c.getX() + 3.5, 0, c.getZ() + 0.5);
        Launcher.tick(21);
        // The wall is looked for 8 blocks east of the circle, beyond the skeleton standing at 3.5.
        BlockPos wall = c.east(8);
        assertSame(ModBlocks.invisibleBarrierBlock.get(), level().getBlockState(wall).getBlock());
        // The barrier's collision depends on who asks: solid for the skeleton, empty for the
        // caster.
        assertFalse(level().getBlockState(wall).getCollisionShape(level(), wall, CollisionContext.of(sk)).isEmpty());
        assertTrue(level().getBlockState(wall).getCollisionShape(level(), wall, CollisionContext.of(player())).isEmpty());

        // Used again with an empty hand, the ward switches off and its walls go.
        useOn(c, ItemStack.EMPTY);
        assertFalse(ward.getSwitchOn());
        // The walls are only gone after another 21 ticks, not at the moment the ward switches off.
        Launcher.tick(21);
        assertTrue(level().getBlockState(wall).isAir());
        sk.discard();
    }

    @Test
    void theSolidWardsWallsGoWhenItsCircleIsBroken() {
        BlockPos c = new BlockPos(2600, 0, 0);
        ward(ModItems.boundaryTangibleScroll.get(), c);
        Launcher.tick(21);
        BlockPos wall = c.east(8);
        assertSame(ModBlocks.invisibleBarrierBlock.get(), level().getBlockState(wall).getBlock());
        // Breaking the circle block removes the walls at once, with no tick in between.
        player().gameMode.destroyBlock(c);
        assertTrue(level().getBlockState(wall).isAir());
    }

    @Test
    void theGravityWardPullsDownWhatFlies() {
        BlockPos c = new BlockPos(2300, 0, 0);
        ward(ModItems.boundaryGravityScroll.get(), c);
        // With no gravity and zero motion, the stick hovers at y 5 unless the ward moves it.
        // Ending below 4.5 shows a pull of more than half a block.
        ItemEntity floating = new ItemEntity(level(), c.getX() + 2.5, 5, c.getZ() + 0.5, new ItemStack(Items.STICK));
        floating.setNoGravity(true);
        floating.setDeltaMovement(0, 0, 0);
        level().addFreshEntity(floating);
        Launcher.tick(21);
        assertTrue(floating.getY() < 4.5, "pulled down to " + floating.getY());
        floating.discard();
    }

    @Test
    void theShiftingWardSendsIntrudersOut() {
        BlockPos c = new BlockPos(2400, 0, 0);
        ward(ModItems.boundaryDisplacementScroll.get(), c);
        Skeleton sk = spawn(EntityTypes.SKELETON, c.getX() + 2.5, 0, c.getZ() + 0.5);
        Launcher.tick(21);
        // Spawned 2.5 blocks east, the skeleton must end more than 10 blocks east of the circle.
        assertTrue(sk.getX() - c.getX() > 10, "moved to " + sk.getX());
        sk.discard();
    }

    @Test
    void aCancelledWardStopsAtItsNextManaCycle() {
        BlockPos c = new BlockPos(2700, 0, 0);
        BoundaryArcaneCircleTileEntity ward = ward(ModItems.boundaryDisplacementScroll.get(), c);
        // The wait of getManaCycle() × 20 ticks treats the cycle as seconds of 20 ticks each. A
        // cycle of 5, for example, gives 100 ticks.
        Launcher.command("/cancelboundaries");
        Launcher.tick(ward.getManaCycle() * 20);
        Skeleton sk = spawn(EntityTypes.SKELETON, c.getX() + 2.5, 0, c.getZ() + 0.5);
        Launcher.tick(21);
        // Staying under 3 east keeps the skeleton near its 2.5 spawn point, so the cancelled ward
        // no longer moves intruders.
        assertTrue(sk.getX() - c.getX() < 3, "moved to " + sk.getX());
        sk.discard();
    }

    @Test
    void theRampartWardRaisesItsRingAndThenGoes() {
        BlockPos c = new BlockPos(2500, 0, 0);
        ward(ModItems.boundaryRaiseEnclosureScroll.get(), c);
        BlockPos ring = c.east(8);
        // Right after drawing, the ring's spot 8 blocks east is still air.
        assertTrue(level().getBlockState(ring).isAir());
        Launcher.tick(200);
        // After 200 ticks a block stands 6 above that spot, and the circle block itself is air.
        assertFalse(level().getBlockState(ring.above(6)).isAir(), "the ring rose");
        assertSame(Blocks.AIR, level().getBlockState(c).getBlock(), "the circle is gone");
    }
}

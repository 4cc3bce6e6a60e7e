/*
 * Tests the displacement spells, each run at its own x column from 4000 upward so that circles and
 * creatures stay apart. Scrolls are built and then cast by the player. Circles are drawn with
 * infuse, and the tests tick about 40 times before checking what stood on them. P, the powdered
 * ender pearl, fills the first two catalyst slots of every recipe here, and the third item picks
 * the spell. Tests that change MTConfig or blocks put them back in finally blocks, since the level
 * and config are shared across tests.
 */
package com.selvitec.arcana.effects.displacement;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.MentalDisplacementEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.venom.VenomItem;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.tickets.ModTickets;
import com.selvitec.arcana.tile.displacement.ScryingArcaneCircleTileEntity;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The displacement spells (two powdered ender pearls and a third catalyst): circles that move what
 * stands on them, and scrolls that move their caster.
 */
class DisplacementSpellsTest extends SpellKit {

    private static Item P;

    @BeforeAll
    static void powders() {
        P = ModItems.powderedEnder.get();
    }

    @Test
    void missileShiftTakesTheCasterToTheirLastArrow() {
        var p = ready();
        stand(4000.5, 0, 0.5);
        ItemStack scroll = scroll(new BlockPos(4000, 0, 3), P, P, ModItems.powderedDiamond.get());
        Arrow arrow = new Arrow(EntityTypes.ARROW, level());
        arrow.setOwner(p);
        arrow.setPos(4010.5, 5, 10.5);
        // Without gravity the arrow stays where it was placed, so the caster must land exactly on
        // its x and z.
        arrow.setNoGravity(true);
        level().addFreshEntity(arrow);
        cast(scroll);
        // Worked numbers: the caster starts at x 4000.5 and ends at the arrow's x 4010.5 and z
        // 10.5.
        assertEquals(4010.5, p.getX(), 1e-6);
        assertEquals(10.5, p.getZ(), 1e-6);
        arrow.discard();
    }

    @Test
    void ascensionLiftsWhatStandsOnItsCircleToTheSurface() {
        ready();
        stand(4100.5, 0, -3);
        // The block at y -10 is cleared so the circle can be drawn below the surface.
        level().setBlockAndUpdate(new BlockPos(4100, -10, 0), Blocks.AIR.defaultBlockState());
        BlockPos c = infuse(new BlockPos(4100, -10, 0), false, P, P, ModItems.powderedGold.get());
        Skeleton sk = spawn(EntityTypes.SKELETON, 4100.5, -10, 0.5);
        Launcher.tick(40);
        // The skeleton started at y -10 and ends at y 0, with its x centred on the circle's block.
        assertEquals(0, sk.getY(), 1e-6, "on the grass above");
        assertEquals(c.getX() + 0.5, sk.getX(), 1e-6);
        sk.discard();
    }

    @Test
    void orderedShiftSendsToTheCastersNextCircle() {
        ready();
        stand(4200.5, 0, -3);
        // The two circles have the same caster and are drawn one tick apart. The skeleton on the
        // first must end up at the second, at x 4205.5.
        infuse(new BlockPos(4200, 0, 0), false, P, P, P);
        Launcher.tick(1);
        infuse(new BlockPos(4205, 0, 0), false, P, P, P);
        Skeleton sk = spawn(EntityTypes.SKELETON, 4200.5, 0, 0.5);
        Launcher.tick(40);
        assertEquals(4205.5, sk.getX(), 1e-6);
        sk.discard();
    }

    @Test
    void evenDisplacementSwapsWhatStandsOnTwoBoundCircles() {
        var p = ready();
        stand(4300.5, 0, -3);
        BlockPos c1 = infuse(new BlockPos(4300, 0, 0), false, P, P, ModItems.powderedEmerald.get());
        BlockPos c2 = infuse(new BlockPos(4310, 0, 0), false, P, P, ModItems.powderedEmerald.get());
        var mc = Minecraft.getInstance();
        // Sneaking while using both circles in turn binds them as a pair before anything stands on
        // them.
        sneak(true);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(c1));
        Launcher.tick(1);
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, hit(c2));
        Launcher.tick(1);
        sneak(false);
        Skeleton sk = spawn(EntityTypes.SKELETON, 4300.5, 0, 0.5);
        Spider sp = spawn(EntityTypes.SPIDER, 4310.5, 0, 0.5);
        Launcher.tick(40);
        // Each creature ends on the other circle: the skeleton moves from 4300.5 to 4310.5 and the
        // spider the other way.
        assertEquals(4310.5, sk.getX(), 1e-6);
        assertEquals(4300.5, sp.getX(), 1e-6);
        sk.discard();
        sp.discard();
        // Breaking a circle lets go of the chunks it kept loaded.
        var tickets = level().getChunkSource();
        // A bound circle keeps a chunk ticket on its chunk until the block is destroyed.
        assertTrue(tickets.hasTicket(ModTickets.EQUIV_DISP_TICKET.get(), ChunkPos.containing(c1)));
        p.gameMode.destroyBlock(c1);
        assertFalse(tickets.hasTicket(ModTickets.EQUIV_DISP_TICKET.get(), ChunkPos.containing(c1)));
    }

    @Test
    void mindShiftLeavesTheBodyWithinItsRange() {
        var p = ready();
        stand(4400.5, 0, 0.5);
        cast(scroll(new BlockPos(4400, 0, 3), P, P, ModItems.powderedQuartz.get()));
        // Casting leaves one mind entity within 5 blocks and anchors the player at the block they
        // stood on, (4400, 0, 0).
        var minds = level().getEntitiesOfClass(MentalDisplacementEntity.class, p.getBoundingBox().inflate(5));
        assertEquals(1, minds.size());
        assertEquals(new BlockPos(4400, 0, 0), Utils.getPlayerArcana(p).getMentalDisplacementPos());
        // Gone beyond the range, the anchor is let go.
        stand(4500.5, 0, 0.5);
        Launcher.tick(2);
        assertNull(Utils.getPlayerArcana(p).getMentalDisplacementPos());
        discard(minds);
    }

    @Test
    void shelteringShiftDodgesAProjectileByTeleport() {
        var p = ready();
        stand(4600.5, 0, 0.5);
        cast(scroll(new BlockPos(4600, 0, 3), P, P, ModItems.powderedIron.get()));
        // Worked count: the scroll gives 5 charges, and the single dodge below leaves 4.
        assertEquals(5, Utils.getPlayerArcana(p).getProtectiveDisplacement());
        Arrow arrow = new Arrow(EntityTypes.ARROW, level());
        arrow.setPos(4600.5, 1, 3);
        // The arrow meets the player: what the projectile mixin calls as the hit begins.
        assertTrue(EventHooks.onProjectileImpact(arrow, new EntityHitResult(p)), "the hit is called off");
        assertNotEquals(0.5, p.getZ(), 1e-9);
        assertEquals(4, Utils.getPlayerArcana(p).getProtectiveDisplacement());
    }

    /** Throws the stack onto the circle at c; returns it. */
    private static ItemStack throwOn(BlockPos c, ItemStack stack) {
        // The item is dropped 0.1 above the circle's block, centred, with no motion so it settles
        // on the circle. The stack returned is the same object the item entity holds, so a test
        // can see it being used up.
        ItemEntity thrown = new ItemEntity(level(), c.getX() + 0.5, c.getY() + 0.1, c.getZ() + 0.5, stack);
        thrown.setDeltaMovement(0, 0, 0);
        level().addFreshEntity(thrown);
        return stack;
    }

    /** Draws a scrying circle at c, throws on it a name tag that names Bones, and returns the tag. */
    private static ItemStack scry(BlockPos c) {
        ready();
        // The player stands two blocks off the circle toward -z.
        stand(c.getX() + 0.5, 0, -2);
        infuse(c, false, P, P, ModItems.powderedEye.get());
        ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal("Bones"));
        throwOn(c, tag);
        // Forty-five ticks allow the circle to form and take the thrown tag.
        Launcher.tick(45);
        return tag;
    }

    @Test
    void scryingWatchesTheCreatureANameTagNames() {
        BlockPos c = new BlockPos(4700, 0, 0);
        // The target is 20 blocks from the circle and is found by its custom name, not by
        // distance.
        Skeleton sk = spawn(EntityTypes.SKELETON, 4720.5, 0, 0.5);
        sk.setCustomName(Component.literal("Bones"));
        ItemStack tag = scry(c);
        assertSame(sk, ((ScryingArcaneCircleTileEntity) level().getBlockEntity(c)).scryTarget);
        // The thrown stack itself is emptied when the circle takes it.
        assertTrue(tag.isEmpty(), "the name tag is used up");
        sk.discard();
    }

    @Test
    void scryingVenomBelowTurnsAPowderThrownOnTheCircleOnTheTarget() {
        BlockPos c = new BlockPos(4800, 0, 0);
        Spider sp = spawn(EntityTypes.SPIDER, 4820.5, 0, 0.5);
        sp.setCustomName(Component.literal("Bones"));
        scry(c);
        double chance = MTConfig.VENOM_FIRE_CHANCE;
        // A chance of 1 makes the venom fire certain. The old value is restored in the finally
        // block.
        MTConfig.VENOM_FIRE_CHANCE = 1;
        try {
            // With no container below, the powder does nothing.
            ItemStack powder = throwOn(c, new ItemStack(Items.BLAZE_POWDER));
            // SCRYING_BLOCK_CYCLE + 1 ticks let one full scrying cycle pass.
            Launcher.tick(MTConfig.SCRYING_BLOCK_CYCLE + 1);
            assertFalse(sp.isOnFire());
            // With nothing below the circle, the powder is left whole.
            assertEquals(1, powder.getCount());
            // Leftover powder is removed so it cannot count in the furnace case.
            level().getEntitiesOfClass(ItemEntity.class, new AABB(c)).forEach(ItemEntity::discard);
            // A furnace below holding venom: the next powder sets the target burning and uses the venom.
            level().setBlockAndUpdate(c.below(), Blocks.FURNACE.defaultBlockState());
            ItemStack venom = new ItemStack(ModItems.venom.get());
            // The venom item carries 4 venom and is placed in the furnace's input slot.
            VenomItem.setVenom(venom, 4);
            ((AbstractFurnaceBlockEntity) level().getBlockEntity(c.below())).setItem(AbstractFurnaceBlockEntity.SLOT_INPUT, venom);
            powder = throwOn(c, new ItemStack(Items.BLAZE_POWDER));
            Launcher.tick(MTConfig.SCRYING_BLOCK_CYCLE + 1);
            assertTrue(sp.isOnFire());
            assertTrue(powder.isEmpty());
            // The whole venom stack is used, not only part of its venom.
            assertTrue(((AbstractFurnaceBlockEntity) level().getBlockEntity(c.below())).getItem(AbstractFurnaceBlockEntity.SLOT_INPUT).isEmpty(), "the venom is used");
        } finally {
            MTConfig.VENOM_FIRE_CHANCE = chance;
            // The grass is put back under the circle, and the spider is removed even if a check
            // fails.
            level().setBlockAndUpdate(c.below(), Blocks.GRASS_BLOCK.defaultBlockState());
            sp.discard();
        }
    }
}

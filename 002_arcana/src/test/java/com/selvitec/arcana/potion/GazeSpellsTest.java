package com.selvitec.arcana.potion;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.BlackFireBlock;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.event.PlayerTickEvent;
import com.selvitec.arcana.render.overlay.RenderInsightOverlay;
import com.selvitec.arcana.util.Utils;

import java.time.Duration;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.gamerules.GameRules;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The gazes (two powdered ender eyes and a third catalyst): the scroll gives an eyes effect, and
 * each player tick (posted by the player mixin) the effect acts on what its holder sees.
 */
class GazeSpellsTest extends SpellKit {

    private static Item Y;

    @BeforeAll
    static void powders() {
        Y = ModItems.powderedEye.get();
    }

    /** Casts the gaze of the third powder at x, looking at a skeleton four blocks ahead. */
    private static Skeleton gaze(double x, Item third) {
        ready();
        stand(x, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, x, 0, 4.5);
        cast(scroll(new BlockPos((int) x + 3, 0, 0), Y, Y, third));
        return sk;
    }

    @Test
    void foresightGazeShowsTheClientWhereMobsAreGoing() {
        Skeleton sk = gaze(8000.5, ModItems.powderedQuartz.get());
        sk.getNavigation().moveTo(8000.5, 0, 12.5, 1.0);
        playerTicks(1);
        assertTrue(ClairvoyanceEyesPotion.predictionMap.containsKey(sk));
        sk.discard();
    }

    @Test
    void bindingGazeBindsWhatItLooksAt() {
        Skeleton sk = gaze(8100.5, ModItems.powderedGold.get());
        playerTicks(1);
        assertTrue(sk.hasEffect(ModEffects.BOUND.getDelegate()));
        sk.discard();
    }

    @Test
    void reversalGazeRevertsWhatItSeesAndStripsItsEffects() {
        Skeleton sk = gaze(8200.5, ModItems.powderedEmerald.get());
        sk.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200));
        playerTicks(1);
        assertTrue(sk.hasEffect(ModEffects.REVERTED.getDelegate()));
        assertFalse(sk.hasEffect(MobEffects.GLOWING));
        sk.discard();
    }

    @Test
    void reapingGazeCollectsSoulsThatBuyBackADeath() {
        Skeleton sk = gaze(8300.5, ModItems.powderedIron.get());
        var p = player();
        sk.hurt(p.damageSources().generic(), 100);
        assertTrue(Utils.getPlayerArcana(p).getDeathCollectionUsesLeft() > 0);
        Utils.getPlayerArcana(p).setDeathCollectionUsesLeft(1);
        p.hurt(p.damageSources().generic(), 100);
        assertTrue(p.isAlive());
        assertEquals(0, Utils.getPlayerArcana(p).getDeathCollectionUsesLeft(), 1e-6);
    }

    /**
     * With the fay sight gaze (three eye powders) and an elytra, the jump key pressed in mid-air at
     * x starts a glide looking along +z: its speed along z a player tick later.
     */
    private static double glideSpeed(double x) {
        ready();
        stand(x, 0, 40.5);
        cast(scroll(new BlockPos((int) x + 3, 0, 40), Y, Y, Y));
        player().setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        stand(x, 10, 40.5);
        Launcher.tick(1);
        Minecraft.getInstance().options.keyJump.setDown(true);
        Launcher.tick(2);
        Minecraft.getInstance().options.keyJump.setDown(false);
        assertTrue(player().isFallFlying());
        playerTicks(1);
        return player().getDeltaMovement().z;
    }

    @Test
    void faySightGlidingOverALeyLineIsPushedAlongTheLook() {
        boolean blacklist = MTConfig.LEY_BLACKLIST;
        // The dimension list names only the nether and the end: as a blacklist it lets the overworld have ley lines.
        MTConfig.LEY_BLACKLIST = true;
        try {
            // Ley lines run every 256 blocks: x = 8192 is one, x = 8100 lies between them.
            assertTrue(glideSpeed(8100.5) < 0.1, "not pushed away from a ley line");
            assertTrue(glideSpeed(8192.5) > 0.5, "pushed along one");
        } finally {
            MTConfig.LEY_BLACKLIST = blacklist;
        }
    }

    @Test
    void blackFlameGazeSetsWhatItSeesBurning() {
        Skeleton sk = gaze(8400.5, ModItems.powderedDiamond.get());
        playerTicks(20);
        assertTrue(sk.hasEffect(ModEffects.BLACK_BURNING.getDelegate()));
        // Put out in the tick the gaze kindles it again: the client hears both, once each.
        while (level().getGameTime() % 20 != 0) Launcher.tick(1);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player()));
        sk.removeEffect(ModEffects.BLACK_BURNING.getDelegate());
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Launcher.tick(1));
        assertFalse(sk.hasEffect(ModEffects.BLACK_BURNING.getDelegate()));
        sk.discard();
        // Looking down at the ground, the gaze kindles black fire there.
        player().setXRot(40);
        playerTicks(20);
        int fires = 0;
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(8395, -1, -5), new BlockPos(8405, 2, 10))) {
            fires += level().getBlockState(b).is(ModBlocks.blackFireBlock.get()) ? 1 : 0;
        }
        assertTrue(fires > 0);
    }

    @Test
    void blackFireAtItsLastAgeGoesOutOnARandomTick() {
        // Hung on the side of a block at its last age, with air below: until its own first tick, six
        // ticks after it is lit, only a random tick can put it out.
        BlockPos wall = new BlockPos(8600, 3, 0);
        BlockPos fire = wall.west();
        level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        BlackFireBlock black = (BlackFireBlock) ModBlocks.blackFireBlock.get();
        level().setBlockAndUpdate(fire, black.getStateForPlacement(level(), fire).setValue(BlackFireBlock.AGE, 15));
        GameRules rules = Launcher.server().getGameRules();
        rules.set(GameRules.RANDOM_TICK_SPEED, 4 * 4096);
        try {
            Launcher.tick(5);
        } finally {
            rules.set(GameRules.RANDOM_TICK_SPEED, GameRules.RANDOM_TICK_SPEED.defaultValue());
        }
        assertTrue(level().getBlockState(fire).isAir());
        level().removeBlock(wall, false);
    }

    @Test
    void insightGazeShowsTheClientWhatTheLookedAtHolds() {
        Skeleton sk = gaze(8500.5, ModItems.powderedEnder.get());
        sk.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BONE));
        playerTicks(1);
        assertEquals(sk.getId(), RenderInsightOverlay.entityId);
        assertSame(Items.BONE, RenderInsightOverlay.mainhandStack.getItem());
        sk.discard();
    }

    @Test
    void insightGazeShowsTheClientWhatAContainerItLooksAtHolds() {
        gaze(8600.5, ModItems.powderedEnder.get()).discard();
        BlockPos at = new BlockPos(8600, 1, 3);
        level().setBlockAndUpdate(at, Blocks.FURNACE.defaultBlockState());
        ((AbstractFurnaceBlockEntity) level().getBlockEntity(at)).setItem(AbstractFurnaceBlockEntity.SLOT_INPUT, new ItemStack(Items.BONE, 3));
        try {
            playerTicks(1);
            assertTrue(RenderInsightOverlay.block);
            assertEquals(1, RenderInsightOverlay.inventory.size());
            assertSame(Items.BONE, RenderInsightOverlay.inventory.get(0).getItem());
            assertEquals(3, RenderInsightOverlay.inventory.get(0).getCount());
        } finally {
            level().setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        }
    }
}

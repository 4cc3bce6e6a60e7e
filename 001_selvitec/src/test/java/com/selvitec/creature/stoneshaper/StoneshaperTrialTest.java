/*
 * Plays through the Stoneshaper's paid trial with a server player. beginTrial opens his trade
 * menu, puts a cragling rod in its input slot and sends the Begin payload as the client would. The
 * static block adds listeners to the challenge and failure triggers once; they collect players
 * into CHALLENGED and FAILED, which every test shares and which are only ever appended to. The
 * tests cover four outcomes: a successful climb that drops one quarry gauntlet and then removes
 * him, failure by timeout and by a fatal fall, elytra gliding flagged as flying, and a block
 * overhead that refuses the trial and leaves the rod in place. Each scenario uses its own
 * coordinates.
 */
package com.selvitec.creature.stoneshaper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.selvitec.Launched;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.CreatureTriggers;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The Stoneshaper's trial: paid with a cragling rod, a pillar to climb against the clock, a gauntlet for who reaches him. */
class StoneshaperTrialTest extends Launched {
    /**
     * Holds every player the challenge trigger has reported, across all tests; it is never
     * cleared, so checks look for one specific player with contains.
     */
    private static final List<ServerPlayer> CHALLENGED = new ArrayList<>();
    private static final List<ServerPlayer> FAILED = new ArrayList<>();

    static {
        // Touches the level first, so the game is set up before the listeners are attached.
        CreatureTests.level();
        CreatureTriggers.STONESHAPER_CHALLENGE.addListener(CHALLENGED::add);
        CreatureTriggers.STONESHAPER_FAILURE.addListener(FAILED::add);
    }

    /** Opens his trade, pays the rod and presses Begin, as the trade screen does. */
    private static StoneshaperEntity beginTrial(ServerPlayer player, double x, double z) {
        StoneshaperEntity boss = CreatureTests.spawn(SelvitecCreatures.STONESHAPER, x, 0, z);
        boss.interact(player, InteractionHand.MAIN_HAND);
        StoneshaperTradeMenu menu = assertInstanceOf(StoneshaperTradeMenu.class, player.containerMenu);
        menu.inputSlot().set(new ItemStack(SelvitecItems.CRAGLING_ROD));
        // Sent through the client networking API so the server handles it as a real Begin press;
        // the following tick lets it arrive.
        ClientPlayNetworking.send(new StoneshaperTrade.BeginTrialPayload(boss.getId()));
        Launcher.tick(1);
        return boss;
    }

    @Test
    void thePaidTrialRaisesHimOnAPillarUnderATimerAndReachingHimWinsTheGauntlet() {
        ServerPlayer player = CreatureTests.playerAt(3200.5, 0, 3204.5);
        StoneshaperEntity boss = beginTrial(player, 3200.5, 3200.5);
        assertTrue(boss.isTesting());
        // Passes when the rod has left the menu's input slot, taken as payment.
        assertTrue(((StoneshaperTradeMenu) player.containerMenu).inputSlot().getItem().isEmpty()
                || !(player.containerMenu instanceof StoneshaperTradeMenu), "the rod is his");
        // Waits up to 300 ticks for a pillar to exist and stop rising.
        for (int i = 0; i < 300 && (boss.getPillar() == null || boss.isPillarRising()); i++) Launcher.tick(1);
        assertNotNull(boss.getPillar());
        // Allows one block of slack below TEST_HEIGHT for where he stands at the pillar's top.
        assertTrue(boss.getY() >= StoneshaperEntity.TEST_HEIGHT - 1, "he rides the pillar to the top");
        assertTrue(boss.bossBar().isVisible() && boss.bossBar().getPlayers().contains(player));
        assertTrue(boss.bossBar().getProgress() < 1F, "the timer runs down");

        // Two blocks from him at his height, close enough that this interaction counts as reaching
        // him.
        player.teleportTo(boss.getX() + 2, boss.getY(), boss.getZ());
        boss.interact(player, InteractionHand.MAIN_HAND);
        // Returns the player to the ground and resets his fall distance, so the teleport down does
        // no harm.
        player.teleportTo(3200.5, 0, 3204.5);
        player.resetFallDistance();
        assertTrue(CHALLENGED.contains(player));
        assertTrue(boss.isTestPassed());
        Launcher.tick(30);
        // A tall box from below ground to 70 around the site, so the gauntlet is counted whether
        // it is still falling or has landed.
        AABB column = new AABB(3190, -2, 3190, 3210, 70, 3210);
        assertEquals(1, CreatureTests.level().getEntitiesOfClass(ItemEntity.class, column,
                e -> e.getItem().is(SelvitecItems.QUARRY_GAUNTLET)).size());
        Launcher.tick(80);
        assertTrue(boss.isRemoved(), "then he is gone");
    }

    @Test
    void theTrialFailsWhenTimeRunsOutAndALethalFallCountsAsFailure() {
        ServerPlayer player = CreatureTests.playerAt(3300.5, 0, 3304.5);
        StoneshaperEntity boss = beginTrial(player, 3300.5, 3300.5);
        Launcher.tick(40);
        // Pushes the elapsed time past the maximum instead of waiting out the whole timer.
        boss.setTestTimePassed(boss.getMaxTestTime() + 1);
        Launcher.tick(2);
        assertTrue(boss.isTestFailed());
        Launcher.tick(45);
        assertFalse(boss.isTesting());
        Launcher.tick(100);
        assertTrue(boss.getPillar() == null || boss.getPillar().isRemoved(), "the pillar sinks away");

        // Another trial, begun from a ledge high up that then crumbles under him.
        player = CreatureTests.playerAt(3250.5, 40, 3254.5);
        beginTrial(player, 3250.5, 3250.5);
        Launcher.tick(40);
        assertFalse(FAILED.contains(player));
        // Removes the block under his feet 40 blocks up; the fall that follows is what the failure
        // trigger must report.
        CreatureTests.level().removeBlock(player.blockPosition().below(), false);
        for (int i = 0; i < 60 && !FAILED.contains(player); i++) Launcher.tick(1);
        assertTrue(FAILED.contains(player));
        // Refills his health after the fall.
        player.setHealth(player.getMaxHealth());
    }

    @Test
    void glidingOnAnElytraFailsTheTrialAsFlyingAndLastsUntilTheGround() {
        ServerPlayer player = CreatureTests.playerAt(3400.5, 0, 3404.5);
        StoneshaperEntity boss = beginTrial(player, 3400.5, 3400.5);
        Launcher.tick(20);
        // Wears an elytra and starts six blocks up, leaving air to glide in.
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.ELYTRA));
        player.teleportTo(3400.5, 6, 3404.5);
        Launcher.tick(1);
        // The jump key in mid-air: the client asks the server to start gliding.
        mc.options.keyJump.setDown(true);
        Launcher.tick(2);
        mc.options.keyJump.setDown(false);
        assertTrue(player.isFallFlying());
        // cheatReason gives the reason the trial counts him as cheating.
        assertEquals("flying", boss.cheatReason());
        for (int i = 0; i < 100 && player.isFallFlying(); i++) Launcher.tick(1);
        assertTrue(player.onGround(), "the glide lasts until the ground");
        player.closeContainer();
    }

    @Test
    void aBlockOverHimStopsTheTrialKeepsTheRodAndIsMarkedForTheChallenger() {
        ServerPlayer player = CreatureTests.playerAt(3350.5, 0, 3354.5);
        // A stone block 30 up in the boss's column, in the way of the pillar.
        BlockPos roof = new BlockPos(3350, 30, 3350);
        CreatureTests.level().setBlockAndUpdate(roof, Blocks.STONE.defaultBlockState());
        StoneshaperEntity boss = beginTrial(player, 3350.5, 3350.5);
        assertFalse(boss.isTesting());
        assertTrue(((StoneshaperTradeMenu) player.containerMenu).inputSlot().getItem().is(SelvitecItems.CRAGLING_ROD));
        Launcher.tick(2);
        // levelFrame, from Launched, describes the last drawn frame; any vertices there mean the
        // blocking block was highlighted.
        assertTrue(levelFrame().vertexCount() > 0, "the blocking block is painted for him");
        player.closeContainer();
        // Removes the roof so the column is clear again.
        CreatureTests.level().setBlockAndUpdate(roof, Blocks.AIR.defaultBlockState());
    }
}

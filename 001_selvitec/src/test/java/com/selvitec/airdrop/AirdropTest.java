/*
 * Drives the supply drop system against a running game: a drop called by command, a flare rocket,
 * the landed crate's loot, smoke, expiry and theft, the keypad lock, drops set off by the world
 * clock, and chunk tickets for falling crates. Each test first calls standAt, which moves the
 * shared player and ticks the game until the per-player call cap in SupplyDropCommands.CAPS allows
 * a call, so an earlier test's call cannot refuse the next one. The helpers near, landAll and
 * crate all read the shared level: landAll ticks until no falling crate, plane or rocket is left
 * near a spot, and crate then reads the landed crate there as a block entity.
 */
package com.selvitec.airdrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.airdrop.client.KeypadScreen;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Supply drops called by command, flare and the world clock, and the crate they leave. */
class AirdropTest extends Launched {

    /** Stands the player at x, z and lets any earlier call's cooldown run out, as a day's wait would. */
    private static ServerPlayer standAt(double x, double z) {
        // Y 0 is the ground height that every test's BlockPos uses for the landed crate.
        player.snapTo(x, 0, z, 0, 0);
        while (!SupplyDropCommands.CAPS.mayCall(player.getUUID(), level.getGameTime())) Launcher.tick(1000);
        return player;
    }

    private static <T extends Entity> List<T> near(Class<T> type, BlockPos pos) {
        // The box reaches 400 blocks out from pos on every axis, so it finds a plane that starts
        // well west of the drop point and a rocket high overhead.
        return level.getEntitiesOfClass(type, new AABB(pos).inflate(400));
    }

    /** Ticks until no falling crate or plane is left near pos, as the drop comes down. */
    private static void landAll(BlockPos pos) {
        // Stops after 100 rounds of 20 ticks, 2000 ticks in all, so a drop that never lands fails
        // the asserts that follow instead of hanging the test.
        for (int i = 0; i < 100 && !(near(AirdropCrateEntity.class, pos).isEmpty() && near(SupplyAircraft.class, pos).isEmpty()
                && near(FlareRocketEntity.class, pos).isEmpty()); i++) {
            Launcher.tick(20);
        }
    }

    private static SupplyCrateBlockEntity crate(BlockPos pos) {
        // Yields null if no block entity stands at pos, so a caller's grade or keypad call would
        // then throw.
        return (SupplyCrateBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void aCalledDropFliesInByPlaneAndLandsAsASupplyCrate() {
        standAt(2000.5, 2000.5);
        BlockPos here = new BlockPos(2000, 0, 2000);
        // The command replies with translation keys, so the test compares keys, not rendered text.
        assertEquals(List.of("message.selvitec.airdrop.on_the_way"), Launcher.command("supplydrop call"));
        SupplyAircraft plane = near(SupplyAircraft.class, here).getFirst();
        assertEquals(200, plane.getY(), 1e-9, "the plane cruises at 200");
        // The plane keeps the player's z of 2000.5 and starts at a smaller x, so it flies east
        // toward the drop point.
        assertTrue(plane.getX() < here.getX() && plane.getZ() == 2000.5, "and comes in from the west");

        landAll(here);
        assertEquals(SupplyCrateBlocks.SUPPLY_CRATE, level.getBlockState(here).getBlock(), "the crate lands on the ground");
        // A called drop gives a grade 1 crate, while a flare's crate takes the launcher's tier, as
        // the next test shows.
        assertEquals(1, crate(here).grade());
        // The second call comes right after the landing, well inside the cooldown, so the reply is
        // the not-ready key.
        assertEquals(List.of("message.selvitec.airdrop.call_not_ready"), Launcher.command("supplydrop call"),
                "a day's cooldown per player");
    }

    @Test
    void aFlareDropsACrateOfItsTierWhereItBurnsOut() {
        ServerPlayer player = standAt(2100.5, 2000.5);
        // A pitch of -90 aims straight up, so the rocket climbs above the player's own x and z.
        player.setXRot(-90);
        ItemStack launcher = new ItemStack(FlareLauncherItems.TIER_3);
        player.setItemInHand(InteractionHand.MAIN_HAND, launcher);
        player.gameMode.useItem(player, level, launcher, InteractionHand.MAIN_HAND);
        // Clearing the hand leaves the shared player empty-handed for later tests.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        BlockPos here = new BlockPos(2100, 0, 2000);
        assertEquals(3, near(FlareRocketEntity.class, here).getFirst().grade());

        Launcher.tick(35);
        AirdropCrateEntity falling = near(AirdropCrateEntity.class, here).getFirst();
        // Expected height: the eye height plus 35 ticks at 2.2 blocks a tick, which is 77 blocks
        // above the eyes, with half a block of slack.
        assertEquals(player.getEyeY() + 35 * 2.2, falling.getY(), 0.5, "the rocket flew 35 ticks at 2.2 a tick");
        landAll(here);
        assertEquals(3, crate(here).grade());
    }

    @Test
    void theCapAndTheCooldownRefuseFlaresWithoutCostingACall() {
        ServerPlayer player = standAt(2200.5, 2000.5);
        BlockPos here = new BlockPos(2200, 0, 2000);
        // Spawns as many falling crates as the world cap allows, 2 blocks apart at y 300; no tick
        // passes before the flares are tried, so every one of them is still live.
        for (int i = 0; i < DropCaps.LIVE_CRATES_PER_WORLD; i++) {
            AirdropCrateEntity c = AirdropEntities.SUPPLY_CRATE_FALL.create(level, EntitySpawnReason.COMMAND);
            c.setPos(2200.5 + 2 * i, 300, 2010.5);
            level.addFreshEntity(c);
        }
        assertFalse(FlareLauncherItem.fire(level, player, 1), "eight live crates fill the world");
        // The refused flare left the call cooldown untouched, so mayCall still allows a call now.
        assertTrue(SupplyDropCommands.CAPS.mayCall(player.getUUID(), level.getGameTime()), "a refusal costs no call");
        // Discarding the crates frees the cap, so the next flare fires; that flare starts the
        // cooldown, which refuses a second one at once.
        near(AirdropCrateEntity.class, here).forEach(Entity::discard);
        assertTrue(FlareLauncherItem.fire(level, player, 1));
        assertFalse(FlareLauncherItem.fire(level, player, 1), "the cooldown holds the second flare");
    }

    @Test
    void aCrateRollsItsGradesLootOnceThenExpiresDroppingIt() {
        BlockPos pos = new BlockPos(2300, 0, 2000);
        // The player stands 1.5 blocks north of the crate's center, within reach for the click
        // below.
        ServerPlayer player = standAt(2300.5, 1998.5);
        level.setBlock(pos, SupplyCrateBlocks.SUPPLY_CRATE.defaultBlockState(), Block.UPDATE_ALL);
        // Grade 3 selects the loot table that the set below lists.
        crate(pos).setGrade(3);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        SupplyCrateMenu menu = assertInstanceOf(SupplyCrateMenu.class, player.containerMenu);
        Set<Item> rolled = new HashSet<>();
        // Collects the distinct items across all SIZE slots; empty slots give AIR, which is
        // removed next so that only rolled loot remains.
        for (int i = 0; i < SupplyCrateMenu.SIZE; i++) rolled.add(menu.getSlot(i).getItem().getItem());
        rolled.remove(Items.AIR);
        Set<Item> grade3 = Set.of(Items.GOLDEN_APPLE, Items.DIAMOND_SWORD, Items.ENDER_PEARL, Items.GOLD_BLOCK,
                Items.IRON_INGOT, Items.EMERALD, Items.NAME_TAG);
        assertFalse(rolled.isEmpty());
        // Every rolled item must belong to the grade 3 table, though not every entry in the table
        // has to appear.
        assertTrue(grade3.containsAll(rolled), "the grade 3 table: " + rolled);
        // The click above already opened the crate, so openOnce reports false and rolls nothing
        // more.
        assertFalse(crate(pos).openOnce(level), "loot is rolled once");
        player.closeContainer();

        // One smoke pulse has fired 80 ticks after the crate was placed.
        Launcher.tick(80);
        assertEquals(1, crate(pos).smokePulses(), "a smoke pulse every 80 ticks");
        // Advancing the crate's timeline by 20000 ticks takes it past full age without ticking the
        // whole world that long.
        crate(pos).advanceTimeline(level, 20000);
        assertTrue(level.getBlockState(pos).isAir(), "at full age the crate is gone");
        // A box 2 blocks around the old spot catches the loot dropped as item entities.
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2)).isEmpty(), "and its loot lies there");
    }

    @Test
    void anUnwatchedCrateWithTheftOnIsTakenAfterFiveMinutes() {
        BlockPos pos = new BlockPos(2400, 0, 2000);
        // The player stands about 100 blocks south, beyond the 50-block watch range, so the crate
        // counts as unwatched.
        standAt(2400.5, 2100.5);
        level.setBlock(pos, SupplyCrateBlocks.SUPPLY_CRATE.defaultBlockState(), Block.UPDATE_ALL);
        crate(pos).setTheftEnabled(true);
        // advanceTimeline returns true while the crate still stands, and at age 5999 it survives.
        assertTrue(crate(pos).advanceTimeline(level, 5999));
        // One more tick reaches age 6000, which is five minutes at 20 ticks a second, so the crate
        // is taken and the call returns false.
        assertFalse(crate(pos).advanceTimeline(level, 1), "taken at age 6000 with nobody within 50 blocks");
        assertTrue(level.getBlockState(pos).isAir());
    }

    /** A supply crate at x, 0, 2000 with its keypad armed, as a locked drop lands. */
    private static BlockPos lockedCrate(int x) {
        BlockPos pos = new BlockPos(x, 0, 2000);
        level.setBlock(pos, SupplyCrateBlocks.SUPPLY_CRATE.defaultBlockState(), Block.UPDATE_ALL);
        // The code comes from the level's random source, so each test reads it back with
        // keypadCode instead of fixing it in advance.
        crate(pos).setKeypadLocked(level.getRandom());
        return pos;
    }

    @Test
    void aLockedCrateOpensThroughItsKeypadForTheRightCode() {
        ServerPlayer player = standAt(2500.5, 1998.5);
        BlockPos pos = lockedCrate(2500);
        String code = crate(pos).keypadCode();
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false));
        // One tick lets the server's keypad reach the client, where mc.gui.screen shows it.
        Launcher.tick(1);
        KeypadScreen keypad = assertInstanceOf(KeypadScreen.class, mc.gui.screen(), "the server sends the keypad");
        assertFalse(crate(pos).hasBeenOpened());

        // Picks a six-digit code that surely differs from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // No enter key is pressed, so the keypad sends on its own once six digits are typed; the 6
        // ticks after that carry the entry to the server.
        for (char c : wrong.toCharArray()) keypad.charTyped(new CharacterEvent(c, 0));
        Launcher.tick(6);
        assertEquals(1, crate(pos).wrongTriesFor(player.getUUID()));
        // Typing the right code 6 ticks after the wrong one keeps clear of the entry rate limit,
        // which the next test shows refusing an entry made 4 ticks after the last.
        for (char c : code.toCharArray()) keypad.charTyped(new CharacterEvent(c, 0));
        Launcher.tick(2);
        assertTrue(crate(pos).hasBeenOpened(), "the right code opens the crate");
        assertInstanceOf(SupplyCrateMenu.class, player.containerMenu);
        // The crate menu replaces the keypad screen on the client.
        assertNull(mc.gui.screen(), "and the keypad closes");
        player.closeContainer();
    }

    @Test
    void theKeypadGateChecksFormatReachRateAndLockout() {
        ServerPlayer player = standAt(2600.5, 1998.5);
        BlockPos pos = lockedCrate(2600);
        String right = crate(pos).keypadCode();
        String wrong = right.equals("000000") ? "111111" : "000000";
        // A letter among the digits is refused as BAD_FORMAT.
        assertEquals(KeypadEntry.Reply.BAD_FORMAT, enter(player, pos, "12a456", 0));
        // No locked crate stands at pos.east(), so the entry there is NOT_KEYPAD.
        assertEquals(KeypadEntry.Reply.NOT_KEYPAD, enter(player, pos.east(), wrong, 0));
        // At z 1990.5 the player is 10 blocks from the crate's center, out of reach; stepping back
        // to 1998.5 brings the crate back into reach.
        player.snapTo(2600.5, 0, 1990.5, 0, 0);
        assertEquals(KeypadEntry.Reply.TOO_FAR, enter(player, pos, wrong, 0));
        player.snapTo(2600.5, 0, 1998.5, 0, 0);
        // A wrong code after 5 ticks counts as the first wrong try; another entry only 4 ticks
        // later is refused as RATE_LIMITED.
        assertEquals(KeypadEntry.Reply.WRONG, enter(player, pos, wrong, 5));
        assertEquals(KeypadEntry.Reply.RATE_LIMITED, enter(player, pos, wrong, 4));
        // Three more wrong tries make four in all, which shows that the rate-limited entry was not
        // counted as a wrong try.
        for (int i = 0; i < 3; i++) enter(player, pos, wrong, 5);
        assertEquals(KeypadEntry.Reply.WRONG_LOCKED_NOW, enter(player, pos, wrong, 5), "the fifth wrong try");
        // The lockout still holds 5 ticks later, and it refuses even the right code.
        assertEquals(KeypadEntry.Reply.LOCKED_OUT, enter(player, pos, right, 5), "a lockout swallows even the right code");
        // By 1200 ticks later the lockout has lapsed, and the right code opens the crate.
        assertEquals(KeypadEntry.Reply.CORRECT_OPENED, enter(player, pos, right, 1200));
        assertEquals(KeypadEntry.Reply.NOT_KEYPAD, enter(player, pos, right, 5), "opened, it is no keypad");
    }

    /** An entry after waiting the given ticks. */
    private static KeypadEntry.Reply enter(ServerPlayer player, BlockPos pos, String code, int wait) {
        // Ticking first makes the wait count, because KeypadEntry.enter judges the rate limit and
        // the lockout by the game time passed to it.
        Launcher.tick(wait);
        return KeypadEntry.enter(level, player, pos, code, level.getGameTime());
    }

    @Test
    void worldDropsComeEveryTenDaysToPlayersWhoHaveNotOptedOut() {
        ServerPlayer player = standAt(2700.5, 2000.5);
        BlockPos here = new BlockPos(2700, 0, 2000);
        // The settings live on the server, so the finally block restores them, along with the day
        // time, for later tests.
        DropSettingsData settings = DropSettingsData.of(Launcher.server());
        settings.setWorldEnabled(WorldDrops.worldKey(level), true);
        long time = level.getDayTime();
        try {
            // The single tick that follows brings the day time to 10 × 24000 + 100 = 240100, the
            // moment when the test expects a world drop.
            level.setDayTime(10 * 24000L + 100 - 1);
            Launcher.tick(1);
            SupplyAircraft plane = near(SupplyAircraft.class, here).getFirst();
            // Horizontal distance from the player to the plane's drop point, which has to lie
            // between 50 and 100 blocks.
            double off = Math.hypot(plane.dropX() - player.getX(), plane.dropZ() - player.getZ());
            assertTrue(off >= 50 && off <= 100, "dropped 50 to 100 blocks away: " + off);
            // Discarding the plane keeps the check on day 20 from finding it.
            plane.discard();

            settings.setOptedOut(player.getUUID(), true);
            // Day 20 is the next ten-day mark, so the opt-out is the only reason left for no plane
            // to come.
            level.setDayTime(20 * 24000L + 100 - 1);
            Launcher.tick(1);
            assertTrue(near(SupplyAircraft.class, here).isEmpty(), "an opted-out player gets none");
        } finally {
            settings.setOptedOut(player.getUUID(), false);
            settings.setWorldEnabled(WorldDrops.worldKey(level), false);
            level.setDayTime(time);
        }
    }

    @Test
    void aTicketedCrateForceLoadsItsChunkUntilItLands() {
        standAt(2800.5, 2000.5);
        AirdropCrateEntity falling = AirdropEntities.SUPPLY_CRATE_FALL.create(level, EntitySpawnReason.COMMAND);
        falling.setPos(2800.5, 20, 2000.5);
        // The crate is asked to hold a chunk ticket; dropped from y 20, it lands within the 60
        // ticks waited below.
        falling.setChunkTicket(true);
        level.addFreshEntity(falling);
        Launcher.tick(1);
        // Shifting block coordinates right by 4 gives chunk coordinates: 2800 >> 4 = 175 and 2000
        // >> 4 = 125.
        long chunk = ChunkPos.pack(2800 >> 4, 2000 >> 4);
        assertTrue(falling.holdsTicket() && level.getForceLoadedChunks().contains(chunk));
        Launcher.tick(60);
        assertTrue(falling.isRemoved() && !level.getForceLoadedChunks().contains(chunk), "landing lets the chunk go");

        // A fresh ledger tests the counting on its own: CAP_PER_WORLD distinct chunks are
        // acquired, and one more is refused.
        TicketLedger ledger = new TicketLedger();
        for (int i = 0; i < TicketLedger.CAP_PER_WORLD; i++) assertTrue(ledger.acquire(i));
        assertFalse(ledger.acquire(99), "no ninth chunk");
        // Chunk 0 is acquired a second time; the first release returns false while one hold
        // remains, and the second returns true once the last hold goes.
        assertTrue(ledger.acquire(0) && !ledger.release(0) && ledger.release(0), "held twice, let go on the second release");
    }
}

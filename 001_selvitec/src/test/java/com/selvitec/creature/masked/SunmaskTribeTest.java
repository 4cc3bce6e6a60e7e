/*
 * Exercises the sunmask tribe in a launched world. A sunmask leaves masked players alone until one
 * lights fire near it, then hunts, strikes and drops its mask. A raider arrives with a pack of
 * followers, and offering a mask while wearing the solar countenance calls a follower. A masked
 * player trades through the sunmask's menu, and a seer heals a hurt sunmask. Each test sets up its
 * player at its own coordinates and arranges masks through the head slot and the held item. The
 * server is then advanced with Launcher.tick, often in bounded loops that stop as soon as the
 * expected change appears.
 */
package com.selvitec.creature.masked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.SelvitecCreatures;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The sunmask tribe: masks worn and traded, unmasked or misbehaving players hunted, raider packs and followers. */
class SunmaskTribeTest {

    /**
     * With a mask of fury on the head, the sunmask must still have no target after 40 ticks, and
     * the mask must have given strength.
     */
    @Test
    void aSunmaskHuntsTheUnmaskedSparesTheMaskedUntilTheyLightFireNearItsHome() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4000.5, 0, 4004.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.SUNMASK_OF_FURY));
        SunmaskEntity sunmask = SelvitecCreatures.SUNMASK.spawn(level, new BlockPos(4000, 0, 4000), EntitySpawnReason.COMMAND);
        Launcher.tick(40);
        assertNull(sunmask.getTarget(), "a masked player is left alone");
        assertTrue(player.hasEffect(MobEffects.STRENGTH), "the mask of fury gives its strength");

        // Flint and steel is used through the client on the top of a ground block a few blocks
        // from the sunmask's spawn. One tick later, the sunmask must have stored the player's UUID
        // as the one who misbehaved. It then has up to 100 ticks to target him even though he is
        // masked.
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        player.setItemInHand(InteractionHand.MAIN_HAND, flint);
        BlockPos ground = new BlockPos(4001, -1, 4004);
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        Launcher.tick(1);
        assertEquals(player.getUUID(), sunmask.getMisbehavedPlayerId());
        for (int i = 0; i < 100 && sunmask.getTarget() != player; i++) Launcher.tick(1);
        assertEquals(player, sunmask.getTarget(), "fire near its home makes it hunt the masked player too");

        // The mask and the held item are cleared before waiting for the blow. The loop allows up
        // to 200 ticks and stops at the first drop in health.
        player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        float health = player.getHealth();
        for (int i = 0; i < 200 && player.getHealth() >= health; i++) Launcher.tick(1);
        assertTrue(player.getHealth() < health, "and it strikes");
        // A thousand damage kills the sunmask. After 40 ticks, exactly one item matching
        // SunmaskMasks.item for its mask type must lie within 4 blocks.
        sunmask.hurtServer(level, player.damageSources().playerAttack(player), 1000);
        Launcher.tick(40);
        assertEquals(1, CreatureTests.dropped(sunmask, 4, SunmaskMasks.item(sunmask.getMaskType())).size(), "it leaves its mask");
    }

    /**
     * Spawning a raider by command must bring two to four followers within 8 blocks. Two ticks
     * later, the raider's pack size must equal that count.
     */
    @Test
    void aRaiderComesWithFollowersAndAMaskOfferedUnderTheCountenanceCallsAFollower() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4100.5, 0, 4130.5);
        SunmaskRaiderEntity raider = SelvitecCreatures.SUNMASK_RAIDER.spawn(level, new BlockPos(4100, 0, 4100), EntitySpawnReason.COMMAND);
        int followers = level.getEntitiesOfClass(SunmaskRaiderFollower.class, new AABB(raider.blockPosition()).inflate(8)).size();
        assertTrue(followers >= 2 && followers <= 4);
        Launcher.tick(2);
        assertEquals(followers, raider.getPackSize());
        CreatureTests.clear(4100, 0, 4100, 20);

        // While wearing SOLAR_COUNTENANCE, using a stack of two SUNMASK_OF_FEAR must consume one
        // of them. It must also put a follower within 3 blocks that is the player's only pack
        // member and does not target him. The get(0) call fails the test if no follower appeared.
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.SOLAR_COUNTENANCE));
        ItemStack masks = new ItemStack(SelvitecItems.SUNMASK_OF_FEAR, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, masks);
        player.gameMode.useItem(player, level, masks, InteractionHand.MAIN_HAND);
        assertEquals(1, masks.getCount(), "one mask is given up");
        SunmaskRaiderFollower follower = level.getEntitiesOfClass(SunmaskRaiderFollower.class, player.getBoundingBox().inflate(3)).get(0);
        assertEquals(1, MaskedPackAttachments.members(player).size());
        assertNotEquals(player, follower.getTarget());
    }

    /**
     * An unmasked player is refused trade. One tick after SUNMASK_OF_BLISS goes on, the sunmask
     * must offer a trade, and interacting must open a SunmaskTradeMenu as the player's container.
     */
    @Test
    void aMaskedPlayerTradesWithASunmaskThroughItsMenu() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4200.5, 0, 4202.5);
        SunmaskEntity sunmask = SelvitecCreatures.SUNMASK.spawn(level, new BlockPos(4200, 0, 4200), EntitySpawnReason.COMMAND);
        assertFalse(sunmask.canTradeWith(player), "not with the unmasked");
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.SUNMASK_OF_BLISS));
        Launcher.tick(1);
        assertTrue(sunmask.isOfferingTrade());
        sunmask.interact(player, InteractionHand.MAIN_HAND);
        SunmaskTradeMenu menu = assertInstanceOf(SunmaskTradeMenu.class, player.containerMenu);
        ItemStack price = sunmask.getOfferInput();
        ItemStack goods = sunmask.getOfferOutput();
        // A copy of the offer input goes into the input slot, so the stack returned by
        // getOfferInput is not the one the trade consumes. The trade button is clicked through the
        // client and needs a tick to take effect on the server.
        menu.inputSlot().set(price.copy());
        net.minecraft.client.Minecraft.getInstance().gameMode.handleInventoryButtonClick(menu.containerId, SunmaskTradeMenu.BUTTON_TRADE);
        Launcher.tick(1);
        assertTrue(menu.inputSlot().getItem().isEmpty(), "the price is taken");
        assertTrue(player.getInventory().contains(goods), "the goods are given");
    }

    /**
     * Halving the sunmask's health gives the check a baseline. The loop waits up to 600 ticks for
     * health to rise above it, and the sunmask must then carry SUNBLOCK and be the seer's target.
     */
    @Test
    void theSeerHealsAHurtSunmaskAndShieldsItWithSunblock() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(4250.5, 0, 4240.5);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.SUNMASK_OF_FAITH));
        SunmaskEntity hurt = CreatureTests.spawn(SelvitecCreatures.SUNMASK, 4250.5, 0, 4253.5);
        SunmaskSeerEntity seer = CreatureTests.spawn(SelvitecCreatures.SUNMASK_SEER, 4250.5, 0, 4250.5);
        hurt.setHealth(hurt.getMaxHealth() / 2);
        float low = hurt.getHealth();
        // The seer may first teleport to a random safe spot and walk back within reach.
        for (int i = 0; i < 600 && hurt.getHealth() <= low; i++) Launcher.tick(1);
        assertTrue(hurt.getHealth() > low, "the seer heals it");
        assertTrue(hurt.hasEffect(com.selvitec.creature.sunchieftain.SunblockEffect.SUNBLOCK));
        assertEquals(hurt, seer.getTarget());
    }
}

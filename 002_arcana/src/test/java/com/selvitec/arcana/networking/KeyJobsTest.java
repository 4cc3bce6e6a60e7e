/*
 * Each test sets up the player and world, then starts one arcana job the way the client would, and
 * checks the server's result a tick or two later. The job is started by pressing a key mapping, by
 * sending a payload through PacketHandler.sendToServer, or by calling an ItemAbilityPacket handler
 * directly. Tests run at their own coordinates, from x 100 to 170 at z 100, and discard the
 * skeletons, circles and beams they create. Advancements are checked either with a trigger
 * listener or with the kit's earned helper.
 */
package com.selvitec.arcana.networking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.arcana.Keybinds;
import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.containers.ScrollCaseInventory;
import com.selvitec.arcana.entity.arcane_circle.GunBeamProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GunEntity;
import com.selvitec.arcana.entity.arcane_circle.ReplicaTeleportArcaneCircleEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.matchlock.Matchlock;
import com.selvitec.arcana.item.replica.Replica;
import com.selvitec.arcana.item.scroll_case.ScrollCase;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.loader.impl.launch.Launcher;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The arcana keys as the client presses them: each sends its payload and the server acts on it. */
class KeyJobsTest extends SpellKit {

    @Test
    void bleedingPlayerDrawsABloodCircleWithKeyM() {
        var player = Launcher.player();
        player.teleportTo(100.5, 0, 100.5);
        // Yaw 0 faces +z, so the circle is expected one block ahead of the player, at 100, 0, 101.
        player.setYRot(0);
        EffectUtil.buff(player, ModEffects.BLEEDING.getDelegate(), false, 200);
        List<Object> awarded = new ArrayList<>();
        // The listener records every player the mod's trigger fires for. The List.of(player)
        // assert below therefore proves exactly one award, to this player.
        ModTriggers.SelvitecArcana.get().addListener(awarded::add);
        Launcher.tick(1);
        // Setting the key down and releasing it counts as one press of the draw key. The three
        // ticks after it give the payload time to reach the server and be acted on.
        Keybinds.drawArcaneCircle.setDown(true);
        Keybinds.drawArcaneCircle.release();
        Launcher.tick(3);
        BlockPos circle = new BlockPos(100, 0, 101);
        assertTrue(Launcher.level().getBlockState(circle).is(ModBlocks.arcane_circle.get()));
        assertEquals(player.getUUID(), ((ArcaneCircleTileEntity) Launcher.level().getBlockEntity(circle)).getCasterUUID());
        assertTrue(Utils.getPlayerArcana(player).hasMagic());
        // Drawing the circle uses up the bleeding buff.
        assertFalse(EffectUtil.hasBuff(player, ModEffects.BLEEDING.getDelegate()));
        assertEquals(List.of(player), awarded);
        Launcher.level().removeBlock(circle, false);
    }

    private static Skeleton spawn(double x, double z) {
        return spawn(EntityTypes.SKELETON, x, 0, z);
    }

    @Test
    void scrollCaseTakesScrollsInItsMenuAndSwitchesSlot() {
        var mc = Minecraft.getInstance();
        var player = Launcher.player();
        ItemStack scrollCase = new ItemStack(ModItems.scroll_case.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, scrollCase);
        player.getInventory().setItem(1, new ItemStack(ModItems.hexBoltScroll.get()));
        // Sneaking while using the case is what opens its menu here. Sneaking is switched off
        // again right after the tick.
        sneak(true);
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        sneak(false);
        var menu = assertInstanceOf(ScrollCaseInventory.class, player.containerMenu);
        // Shift-click the scroll in hotbar slot 1 (menu slot 31) into the case.
        menu.quickMoveStack(player, 31);
        player.closeContainer();
        assertTrue(Utils.getMCInventory(scrollCase).getStackInSlot(scrollCase, 0).is(ModItems.hexBoltScroll.get()));
        // After the payload selects slot 0, which holds the hex bolt scroll, the case's slot and
        // colour both change.
        PacketHandler.sendToServer(new ScrollCaseSwitchPacket(0));
        Launcher.tick(1);
        assertEquals(0, ScrollCase.getSlot(scrollCase));
        assertEquals(8, ModItems.scroll_case.get().getColor(scrollCase));
    }

    @Test
    void selectiveDisplacementSwapsPlayerAndTarget() {
        var player = Launcher.player();
        player.teleportTo(120.5, 0, 100.5);
        Skeleton mob = spawn(125.5, 100.5);
        // The far skeleton is one block beyond the configured swap range, measured along z.
        Skeleton far = spawn(120.5, 100.5 + MTConfig.SELECTIVE_DISPLACEMENT_RANGE + 1);
        EffectUtil.buff(player, ModEffects.SELECTIVE_DISPLACEMENT.getDelegate(), false, 200);
        // A target beyond the range the client picks in is not swapped.
        PacketHandler.sendToServer(new SelectiveDisplacementPacket(far.getId(), far.getId()));
        Launcher.tick(1);
        // The player's z is still 100.5, so no swap with the far skeleton took place.
        assertEquals(100.5, player.getZ(), 1e-6);
        far.discard();
        PacketHandler.sendToServer(new SelectiveDisplacementPacket(mob.getId(), mob.getId()));
        Launcher.tick(1);
        // A swap exchanges positions along x: the player moves to the skeleton's 125.5, and the
        // skeleton moves to the player's 120.5.
        assertEquals(125.5, player.getX(), 1e-6);
        assertEquals(120.5, mob.getX(), 1e-6);
        assertTrue(EffectUtil.hasBuff(player, ModEffects.SELECTIVE_DISPLACEMENT_COOLDOWN.getDelegate()));
        // Cooling down: a second swap does nothing.
        PacketHandler.sendToServer(new SelectiveDisplacementPacket(mob.getId(), mob.getId()));
        Launcher.tick(1);
        assertEquals(125.5, player.getX(), 1e-6);
        mob.discard();
    }

    @Test
    void sweepStrikesOnlyWithinItsReach() {
        var player = Launcher.player();
        player.teleportTo(170.5, 0, 100.5);
        Skeleton near = spawn(170.5, 102.5);
        Skeleton far = spawn(170.5, 110.5);
        // Both payloads arrive in the same tick with the kingsbrand in hand. The near skeleton is
        // 2 blocks away and the far one 10, and only the near one takes damage.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.kingsbrand.get()));
        PacketHandler.sendToServer(new SweepAttackPacket(near));
        PacketHandler.sendToServer(new SweepAttackPacket(far));
        Launcher.tick(1);
        assertTrue(near.getHealth() < near.getMaxHealth());
        assertEquals(far.getMaxHealth(), far.getHealth());
        near.discard();
        far.discard();
    }

    @Test
    void holdingYWithMistmotherEnragesThenReportsTheCooldown() {
        var player = Launcher.player();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.mistmother.get()));
        Launcher.tick(1);
        // Holding changeScrollCase for two ticks with the mistmother in the main hand sets off the
        // ability. It grants rage, starts the cooldown and earns the advancement.
        Keybinds.changeScrollCase.setDown(true);
        Launcher.tick(2);
        Keybinds.changeScrollCase.release();
        assertTrue(EffectUtil.hasBuff(player, ModEffects.RAGE.getDelegate()));
        assertTrue(EffectUtil.hasBuff(player, ModEffects.CM_COOLDOWN.getDelegate()));
        assertTrue(earned("mistmother_blade"));
        int rage = player.getEffect(ModEffects.RAGE.getDelegate()).getDuration();
        // Calling the handler directly while the cooldown is active must not renew the rage, so
        // its duration can only have stayed the same or shrunk.
        ItemAbilityPacket.handleAbilityMistmother(player);
        assertTrue(player.getEffect(ModEffects.RAGE.getDelegate()).getDuration() <= rage);
    }

    @Test
    void blockingReplicaOpensATeleportCirclePairWithinRange() {
        var player = Launcher.player();
        player.teleportTo(130.5, 0, 100.5);
        ItemStack replica = new ItemStack(ModItems.replica.get());
        // The teleport point is saved at x 130.5, before the player moves ten blocks to 140.5.
        Replica.saveTeleportLocation(replica, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, replica);
        // Mana is set to 1000 of 1000 so the cost of opening the circles can be paid.
        Utils.getPlayerArcana(player).setMaxMana(1000);
        Utils.getPlayerArcana(player).setStoredMana(1000);
        // startUsingItem puts the player in the blocking state that the test name describes,
        // before the handler runs.
        player.startUsingItem(InteractionHand.MAIN_HAND);
        player.teleportTo(140.5, 0, 100.5);
        ItemAbilityPacket.handleAbilityReplica(player);
        // The box covers both the saved point and the player's new position, and exactly two
        // circles must be found in it.
        var circles = Launcher.level().getEntitiesOfClass(ReplicaTeleportArcaneCircleEntity.class, new AABB(125, -5, 95, 145, 5, 105));
        assertEquals(2, circles.size());
        circles.forEach(Entity::discard);
    }

    @Test
    void matchlockBeamsAreMadeAtTargetsAndFired() {
        var player = Launcher.player();
        player.teleportTo(150.5, 0, 100.5);
        Skeleton mob = spawn(150.5, 110.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.matchlock.get()));
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // Mana is filled to the maximum so the shot cost can be paid and then measured.
        Utils.getPlayerArcana(player).setStoredMana(Utils.getPlayerArcana(player).getMaxMana());
        // CREATE_BEAM with one target id makes one beam, within 6 blocks of the player, locked on
        // that skeleton.
        PacketHandler.sendToServer(new MatchlockBeamCreatePacket(new ArrayList<>(List.of(mob.getId())), MatchlockBeamCreatePacket.MatchlockFirePacket.CREATE_BEAM));
        Launcher.tick(1);
        var beams = Launcher.level().getEntitiesOfClass(GunBeamProjectileEntity.class, player.getBoundingBox().inflate(6));
        assertEquals(1, beams.size());
        assertEquals(mob.getId(), beams.get(0).getTarget());
        int mana = Utils.getPlayerArcana(player).getStoredMana();
        // FIRE_BEAM carries no targets and fires the beams already made. Mana falls by exactly one
        // SHOT_MANA_COST for the single beam.
        PacketHandler.sendToServer(new MatchlockBeamCreatePacket(new ArrayList<>(), MatchlockBeamCreatePacket.MatchlockFirePacket.FIRE_BEAM));
        Launcher.tick(1);
        assertTrue(beams.get(0).getFired());
        assertTrue(earned("thunderline_matchlock"));
        assertEquals(mana - Matchlock.SHOT_MANA_COST, Utils.getPlayerArcana(player).getStoredMana());
        beams.forEach(Entity::discard);
        mob.discard();
    }

    @Test
    void matchlockGunsLockATargetAndTilt() {
        var player = Launcher.player();
        player.teleportTo(160.5, 0, 100.5);
        Skeleton mob = spawn(160.5, 110.5);
        ItemStack matchlock = new ItemStack(ModItems.matchlock.get());
        // The LOCKED mode ordinal is written onto the stack before it is used.
        Utils.setMode(matchlock, Matchlock.Mode.LOCKED.ordinal());
        player.setItemInHand(InteractionHand.MAIN_HAND, matchlock);
        player.startUsingItem(InteractionHand.MAIN_HAND);
        // After two ticks of use, the per-player storage holds GUN_COUNT guns.
        Launcher.tick(2);
        var storage = Matchlock.getStorage(player);
        assertEquals(Matchlock.GUN_COUNT, storage.guns.size());
        PacketHandler.sendToServer(new MatchlockSetTargetPacket(mob.getId()));
        Launcher.tick(1);
        // The target is kept in two places: in the storage, as the left side of an Either, and on
        // the stack, as the selected target id.
        assertEquals(mob, storage.target.left().orElseThrow());
        assertEquals(mob.getId(), Matchlock.getSelectedTarget(matchlock));
        Keybinds.gunUp.setDown(true);
        Keybinds.gunUp.release();
        Launcher.tick(2);
        // One press of the up key sets every gun's pitch to exactly one PITCH_STEP.
        storage.guns.values().forEach(gun -> assertEquals(GunEntity.PITCH_STEP, gun.gunPitch));
        player.releaseUsingItem();
        Launcher.tick(1);
        // Releasing the item leaves the static per-player storage map empty.
        assertTrue(Matchlock.player_storage.isEmpty());
        mob.discard();
    }
}

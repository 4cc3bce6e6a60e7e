/*
 * Exercises the quarry gauntlet, the Stoneshaper staff and the four Stoneshaper armour pieces by
 * having a test player use them on the shared level, then ticking the game until their effects
 * show. The gauntlet tests cover four moves: the charged boulder raise and strike, the crouch-jump
 * pillar, the falling off-hand slam and main-hand tunnelling, each reading the item's damage value
 * as wear. The staff test checks the rock count, the durability cost and the cooldown. The armour
 * test checks attribute bonuses, the sandals' Speed on landing and the robe's boulders when its
 * wearer is hit. Several tests end by emptying hands, clearing blocks or teleporting back, so that
 * later tests on the same level start from plain ground.
 */
package com.selvitec.creature.stoneshaper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.selvitec.Launched;
import com.selvitec.creature.CreatureTests;
import com.selvitec.creature.effect.EarthEffectEntity;
import com.selvitec.creature.geomancy.BoulderProjectileEntity;
import com.selvitec.registry.SelvitecItems;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Stoneshaper's gear: the quarry gauntlet's earth moves, the staff's rocks, the armour's bonuses. */
class StoneshaperGearTest {

    /**
     * Spawns a spider with no AI and no gravity, so it stays where a projectile is aimed and its
     * health changes only through what the gear does to it.
     */
    private static Spider target(double x, double y, double z) {
        Spider spider = CreatureTests.spawn(EntityTypes.SPIDER, x, y, z);
        spider.setNoAi(true);
        spider.setNoGravity(true);
        return spider;
    }

    @Test
    void aChargedGauntletRaisesABoulderByChargeTimeThatAStrikeSendsFlying() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(3600.5, 0, 3600.5);
        // Yaw 0 faces south (+Z), the direction of the ground block chosen below and of the spider
        // placed later.
        player.setYRot(0);
        player.setXRot(0);
        ItemStack gauntlet = new ItemStack(SelvitecItems.QUARRY_GAUNTLET);
        player.setItemInHand(InteractionHand.MAIN_HAND, gauntlet);
        // The block under the player's feet level and one step south, in front of him; using the
        // gauntlet on its top face starts the charge.
        BlockPos ground = new BlockPos(3600, -1, 3601);
        player.gameMode.useItemOn(player, level, gauntlet, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(ground), Direction.UP, ground, false));
        // Holds the charge two ticks past CHARGE_MEDIUM_AT, so the release falls inside the medium
        // tier and not on its boundary.
        Launcher.tick(GauntletAbilities.CHARGE_MEDIUM_AT + 2);
        player.releaseUsingItem();
        // Searches three blocks around the used block, which also catches a boulder that has risen
        // above it.
        List<BoulderProjectileEntity> boulders = level.getEntitiesOfClass(BoulderProjectileEntity.class, new AABB(ground).inflate(3));
        assertEquals(1, boulders.size());
        BoulderProjectileEntity boulder = boulders.get(0);
        assertEquals(EarthEffectEntity.Tier.MEDIUM, boulder.getTier());
        // Raising this one boulder has cost exactly BOULDER_WEAR so far.
        assertEquals(QuarryGauntletItem.BOULDER_WEAR, gauntlet.getDamageValue());

        Launcher.tick(6);
        // Eight blocks south of the boulder and half a block higher, along the line the player
        // faces at yaw 0.
        Spider spider = target(boulder.getX(), boulder.getY() + 0.5, boulder.getZ() + 8);
        // The charge turned him to the block; he looks up level again and strikes it.
        assertTrue(player.getXRot() > 10);
        // Level pitch sends the struck boulder horizontally toward the spider.
        player.setXRot(0);
        player.attack(boulder);
        for (int i = 0; i < 20 && spider.getHealth() == spider.getMaxHealth(); i++) Launcher.tick(1);
        assertTrue(spider.getHealth() < spider.getMaxHealth(), "the struck boulder flies where he looks");
        // Below BOULDER_WEAR means the damage value has come down during the idle ticks since the
        // raise.
        assertTrue(gauntlet.getDamageValue() < QuarryGauntletItem.BOULDER_WEAR, "an idle gauntlet mends");
    }

    @Test
    void aCrouchJumpPullsUpAPillarAndAnOffHandSlamFromAFallHurtsAllAround() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(3700.5, 0, 3700.5);
        ItemStack gauntlet = new ItemStack(SelvitecItems.QUARRY_GAUNTLET);
        player.setItemInHand(InteractionHand.OFF_HAND, gauntlet);
        // Holds sneak on through the test harness, so onJump sees a crouching player.
        Launched.sneak(true);
        // What a jump from the ground calls.
        PlayerEarthActions.onJump(player);
        assertEquals(1, level.getEntitiesOfClass(GauntletPillarEntity.class, player.getBoundingBox().inflate(2)).size());
        assertEquals(PlayerEarthActions.PILLAR_WEAR, gauntlet.getDamageValue());
        // Clears the area around the start, taking the pillar away before the slam part of the
        // test.
        CreatureTests.clear(3700, 0, 3700, 4);

        // Three blocks east, close to where the slam lands in the player's column.
        Spider spider = target(3703.5, 0, 3700.5);
        player.teleportTo(3700.5, 8, 3700.5);
        Launcher.tick(2);
        // A nonzero fall distance before the off-hand use; the slam asserted next is the one
        // started from a fall.
        player.fallDistance = 3;
        player.gameMode.useItem(player, level, gauntlet, InteractionHand.OFF_HAND);
        assertTrue(GauntletAbilities.isSlamming(player));
        for (int i = 0; i < 20 && spider.getHealth() == spider.getMaxHealth(); i++) Launcher.tick(1);
        assertTrue(spider.getHealth() < spider.getMaxHealth(), "the slam's landing hurts what is near");
        // The slam's damage must not be recorded as coming from the player himself.
        assertNotSame(player, player.getLastHurtByMob(), "but not the one who slams");
        Launched.sneak(false);
        // Releases sneak and allows 30 ticks for the slam state to end.
        Launcher.tick(30);
        assertFalse(GauntletAbilities.isSlamming(player));
    }

    @Test
    void aMainHandGauntletTunnelsThroughTheGroundWearingAsItGoes() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(3750.5, 0, 3750.5);
        player.setYRot(0);
        // Pitch 60 aims steeply down and south, so the tunnel heads into the ground.
        player.setXRot(60);
        // Standing on the ground, as the tunnel's first push needs, whatever an earlier test left.
        player.setOnGround(true);
        ItemStack gauntlet = new ItemStack(SelvitecItems.QUARRY_GAUNTLET);
        player.setItemInHand(InteractionHand.MAIN_HAND, gauntlet);
        player.gameMode.useItem(player, level, gauntlet, InteractionHand.MAIN_HAND);
        assertTrue(GauntletAbilities.isTunnelling(player));
        boolean under = false;
        // Gives the player up to 60 ticks to get below the surface.
        for (int i = 0; i < 60 && !under; i++) {
            Launcher.tick(1);
            under = GauntletAbilities.isUnderground(player);
        }
        assertTrue(under, "he bores into the ground");
        Launcher.tick(10);
        // Below -1 means he has gone deeper than the top ground layer at y -1.
        assertTrue(player.getY() < -1, "and goes down through it");
        assertTrue(gauntlet.getDamageValue() > 0, "tunnelling wears the gauntlet");
        player.releaseUsingItem();
        Launcher.tick(1);
        assertFalse(GauntletAbilities.isTunnelling(player));
        // Empties the hand, brings the player back to the surface and runs 100 ticks before the
        // next test reuses the level.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.teleportTo(3750.5, 0, 3750.5);
        Launcher.tick(100);
    }

    @Test
    void theStaffSlingsAFanOfThreeRocksForTwoDurabilityAndRests() {
        ServerLevel level = CreatureTests.level();
        ServerPlayer player = CreatureTests.playerAt(3800.5, 0, 3800.5);
        player.setYRot(0);
        ItemStack staff = new ItemStack(SelvitecItems.STONESHAPER_STAFF);
        player.setItemInHand(InteractionHand.MAIN_HAND, staff);
        player.gameMode.useItem(player, level, staff, InteractionHand.MAIN_HAND);
        // One use spawns ROCKS rock entities within five blocks of the player.
        assertEquals(StoneshaperStaffItem.ROCKS, level.getEntitiesOfClass(RockSlingEntity.class, player.getBoundingBox().inflate(5)).size());
        assertEquals(2, staff.getDamageValue());
        // The cooldown after a throw is the rest in the test name.
        assertTrue(player.getCooldowns().isOnCooldown(staff));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Empties the hand and lets 40 ticks pass so the thrown rocks play out.
        Launcher.tick(40);
    }

    @Test
    void theArmourPiecesGiveTheirBonuses() {
        ServerPlayer player = CreatureTests.playerAt(3900.5, 0, 3900.5);
        // Base attack damage before any piece is worn, kept for the +3 comparison.
        double attack = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(SelvitecItems.STONESHAPER_BEADS));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(SelvitecItems.STONESHAPER_BELT));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(SelvitecItems.STONESHAPER_SANDALS));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(SelvitecItems.STONESHAPER_ROBE));
        // One tick lets the equipment change apply its attribute modifiers.
        Launcher.tick(1);
        // The beads add 3 attack damage while the main hand is empty.
        assertEquals(attack + 3, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6, "beads, bare-handed");
        double armour = player.getAttributeValue(Attributes.ARMOR);
        // Slowness lasting 40 ticks is still active when armour is read one tick later.
        player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40));
        Launcher.tick(1);
        assertEquals(armour + 4, player.getAttributeValue(Attributes.ARMOR), 1.0E-6, "the belt under Slowness");
        // Knockback resistance is read at 1.0, the attribute's ceiling.
        assertEquals(1.0, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1.0E-6);
        // What a landing calls.
        PlayerEarthActions.onFall(player, 5);
        assertTrue(player.hasEffect(MobEffects.SPEED), "the sandals speed a hard landing");
        int boulders = 0;
        // Twelve hits of 1 damage, each with immunity cleared and health refilled, give the robe
        // many chances to raise a boulder while the player stays alive.
        for (int i = 0; i < 12; i++) {
            player.invulnerableTime = 0;
            player.hurtServer(CreatureTests.level(), player.damageSources().generic(), 1);
            player.setHealth(player.getMaxHealth());
        }
        // Searches 20 blocks up and down, since the boulders may rise well above the wearer.
        boulders = CreatureTests.level().getEntitiesOfClass(BoulderProjectileEntity.class, player.getBoundingBox().inflate(16, 20, 16)).size();
        assertTrue(boulders > 0, "the robe raises boulders when its wearer is hit");
    }
}

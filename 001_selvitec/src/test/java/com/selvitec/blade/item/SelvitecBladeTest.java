/*
 * Runs a blade held in the player's main hand through a left-click combo, a broken edge, the
 * guard, the wither edge effect and a drive, and checks each result on a skeleton. faceASkeleton
 * runs before every test: it sets the player at (40.5, 0, 40.5) with yaw and pitch 0, which faces
 * +Z, gives them a copy of Yamato and spawns the skeleton two blocks ahead at z 42.5. MOTIONS is
 * filled by a client motion listener that is registered once for the whole class, and it is
 * emptied before each test. cleanUp undoes what a test may leave behind: slashes, item use,
 * experience, effects, health and position.
 */
package com.selvitec.blade.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.blade.combat.StunManager;
import com.selvitec.blade.combo.BladeActions;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.entity.DriveEntity;
import com.selvitec.blade.entity.SlashEffectEntity;
import com.selvitec.blade.state.BladeState;
import com.selvitec.client.blade.BladeClientMotion;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The blade in the hand: its combo on a left click, the slash that cuts, its guard, and its special effect. */
class SelvitecBladeTest extends Launched {
    /**
     * Static because the listener registered once in listen appends to it for every test;
     * faceASkeleton clears it, so a test sees only the steps its own clicks caused.
     */
    private static final List<String> MOTIONS = new ArrayList<>();
    private Skeleton target;

    @BeforeAll
    static void listen() {
        // Records each combo step's path, such as "combo_a1", as clients are told of it.
        BladeClientMotion.register((entity, combo) -> MOTIONS.add(combo.getPath()));
    }

    /** A copy of the creative-tab blade with this translation key. */
    static ItemStack named(String key) {
        // Finds the creative-tab blade whose translation key matches and copies it, so setBroken
        // or setEffects change only the player's copy; orElseThrow fails setup if no stack has
        // that key.
        return NamedBlades.creativeStacks(Launcher.level().registryAccess()).stream()
                .filter(s -> BladeState.has(s) && key.equals(BladeState.of(s).getTranslationKey()))
                .findFirst().orElseThrow().copy();
    }

    @BeforeEach
    void faceASkeleton() {
        MOTIONS.clear();
        // Fixed spot, zero motion and zero yaw and pitch, so the player looks straight at the
        // skeleton two blocks along +Z.
        player.teleportTo(40.5, 0, 40.5);
        player.setDeltaMovement(Vec3.ZERO);
        player.setYRot(0);
        player.setXRot(0);
        player.setItemInHand(InteractionHand.MAIN_HAND, named("item.selvitec.yamato"));
        // The skeleton's 20 health is the baseline that the damage checks compare against.
        target = EntityTypes.SKELETON.create(level, EntitySpawnReason.COMMAND);
        target.setPos(40.5, 0, 42.5);
        level.addFreshEntity(target);
        // Two ticks: the player falls onto the ground in the second.
        Launcher.tick(2);
    }

    @AfterEach
    void cleanUp() {
        target.discard();
        // Slashes within x and z 30 to 50 are removed, so none carries over into the broken-blade
        // test's empty-box check.
        level.getEntitiesOfClass(SlashEffectEntity.class, new AABB(30, -5, 30, 50, 5, 50)).forEach(SlashEffectEntity::discard);
        // Lowers a guard that the guard test leaves raised, before the blade is taken from the
        // hand.
        player.releaseUsingItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.experienceLevel = 0;
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        player.teleportTo(0.5, 0, 0.5);
        Launcher.tick(1);
    }

    /**
     * Reads the state of whatever is in the main hand, which is the copy set in faceASkeleton.
     */
    private BladeState blade() {
        return BladeState.of(player.getMainHandItem());
    }

    @Test
    void leftClicksRunTheComboAndEachSlashCutsWithTheBladesAttack() {
        // Each attack is followed by two ticks, so the server has run the combo step and the slash
        // before the checks.
        mc.gameMode.attack(mc.player, target);
        Launcher.tick(2);
        assertEquals(ComboState.COMBO_A1, BladeActions.getComboSeq(blade()));
        // Yamato's base attack is 10: the slash cuts for 10 of the skeleton's 20.
        assertEquals(10F, target.getHealth(), 0.01F);
        mc.gameMode.attack(mc.player, target);
        Launcher.tick(2);
        assertEquals(ComboState.COMBO_A2, BladeActions.getComboSeq(blade()));
        // Nearby players' clients hear of each step.
        assertEquals(List.of("combo_a1", "combo_a2"), MOTIONS);
    }

    @Test
    void aBrokenBladeLeavesTheHitToTheVanillaAttackWhichItsBrokenEdgeMakesHarmless() {
        blade().setBroken(true);
        // The held blade's tick brings its attack modifiers up to date with the break.
        Launcher.tick(1);
        mc.gameMode.attack(mc.player, target);
        Launcher.tick(2);
        // NONE shows that no combo step began; the empty box below shows that no slash entity was
        // spawned either.
        assertEquals(ComboState.NONE, BladeActions.getComboSeq(blade()));
        assertTrue(level.getEntitiesOfClass(SlashEffectEntity.class, new AABB(30, -5, 30, 50, 5, 50)).isEmpty());
        // A broken edge's modifier (-1.5) takes the hand's attack of 1 below nothing: the hit does no harm.
        assertEquals(20F, target.getHealth());
    }

    @Test
    void theGuardBlocksFrontalHitsReflectsProjectilesAndNotHitsFromBehind() {
        // A right click starts using the blade, which raises the guard; isUsingItem only turns
        // true after a tick.
        player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        Launcher.tick(1);
        assertTrue(player.isUsingItem());
        // The skeleton owns the arrow, which sits between the two, one block up, and flies along
        // -Z into the player's front.
        Arrow arrow = new Arrow(level, target, new ItemStack(net.minecraft.world.item.Items.ARROW), ItemStack.EMPTY);
        arrow.setPos(40.5, 1, 41.5);
        arrow.setDeltaMovement(0, 0, -1);
        level.addFreshEntity(arrow);
        // A false result means the hit was blocked; the state turns to GUARD and the arrow's z
        // velocity becomes positive, back toward the skeleton.
        assertFalse(player.hurtServer(level, level.damageSources().arrow(arrow, target), 4F));
        assertEquals(ComboState.GUARD, BladeActions.getComboSeq(blade()));
        assertTrue(arrow.getDeltaMovement().z > 0, "sent back");
        arrow.discard();
        // At z 38.5 the attacker stands behind the player, so the same 4 damage lands.
        target.setPos(40.5, 0, 38.5);
        assertTrue(player.hurtServer(level, level.damageSources().mobAttack(target), 4F));
    }

    @Test
    void theWitherEdgeWithersTheHitTargetOrAnUnworthyHolder() {
        // Experience is 0 here, reset by cleanUp, and one tick of holding the blade withers its
        // holder.
        blade().setEffects(List.of("wither_edge"));
        Launcher.tick(1);
        assertTrue(player.hasEffect(MobEffects.WITHER), "holder below level 20");
        player.removeAllEffects();
        // At level 20 the holder is spared and the hit passes wither to the skeleton instead.
        player.experienceLevel = 20;
        mc.gameMode.attack(mc.player, target);
        Launcher.tick(2);
        assertFalse(player.hasEffect(MobEffects.WITHER));
        assertTrue(target.hasEffect(MobEffects.WITHER));
    }

    @Test
    void aDriveCutsAndStunsTheMobItFliesThroughAndAWallEndsIt() {
        // The drive starts at the player, who faces the skeleton, so within two ticks it passes
        // through the skeleton two blocks ahead.
        DriveEntity.spawn(player, 0F, 2, Vec3.ZERO, false, 0.1, 1F);
        Launcher.tick(2);
        assertTrue(target.getHealth() < 20F);
        assertTrue(StunManager.isStunned(target));
        // Stone at z 45, one block up, stands beyond the skeleton in the drive's path; the second
        // drive gets 20 where the first got 2, so its removal within six ticks is put down to the
        // wall.
        BlockPos wall = new BlockPos(40, 1, 45);
        level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        DriveEntity drive = DriveEntity.spawn(player, 0F, 20, Vec3.ZERO, false, 0.1, 1F);
        Launcher.tick(6);
        assertTrue(drive.isRemoved(), "stopped by the wall before its lifetime ends");
        // Clears the wall so the shared level is open again for later tests.
        level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());
    }
}

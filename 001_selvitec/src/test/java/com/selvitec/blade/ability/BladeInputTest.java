/*
 * Holds down client key bindings, ticks the game so the input reaches the server, and checks what
 * the server made of it on the held Yamato blade: lock-on by sneaking, a sidestep, an air dash and
 * summoned swords. The knockback test instead calls KnockBackHandler directly. Before each test
 * the player stands at 80.5, 80.5 facing south at a skeleton 6 blocks away. After each test every
 * key is released, the skeleton and any summoned swords are discarded and the player is sent back
 * to the origin, so the tests do not depend on their order.
 */
package com.selvitec.blade.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.blade.combat.KnockBackHandler;
import com.selvitec.blade.entity.SummonedSwordEntity;
import com.selvitec.blade.item.NamedBlades;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.InputCommand;
import com.selvitec.client.blade.BladeKeys;

import java.util.EnumSet;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The blade holder's keys as the server sees them: lock-on, summoned swords, and the one-shot knockback. */
class BladeInputTest extends Launched {
    /**
     * The mob placed in the player's sight before each test; the lock-on tests expect its id as
     * the target.
     */
    private Skeleton target;

    @BeforeEach
    void holdABladeBeforeASkeleton() {
        player.teleportTo(80.5, 0, 80.5);
        player.setYRot(0);
        player.setXRot(0);
        // Copies the Yamato stack out of the creative list, so changes to the held blade leave the
        // list's stack untouched.
        player.setItemInHand(InteractionHand.MAIN_HAND, NamedBlades.creativeStacks(level.registryAccess()).stream()
                .filter(s -> BladeState.has(s) && "item.selvitec.yamato".equals(BladeState.of(s).getTranslationKey()))
                .findFirst().orElseThrow().copy());
        target = EntityTypes.SKELETON.create(level, EntitySpawnReason.COMMAND);
        target.setPos(80.5, 0, 86.5);
        level.addFreshEntity(target);
        // One tick adds the skeleton to the world before any key is pressed.
        Launcher.tick(1);
    }

    @AfterEach
    void cleanUp() {
        mc.options.keyShift.setDown(false);
        mc.options.keyUp.setDown(false);
        mc.options.keySprint.setDown(false);
        BladeKeys.summonBlade.setDown(false);
        target.discard();
        // The box spans 60 to 120 on x and z around the test spot, which covers any sword summoned
        // there.
        level.getEntitiesOfClass(SummonedSwordEntity.class, new AABB(60, -10, 60, 120, 20, 120)).forEach(SummonedSwordEntity::discard);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.teleportTo(0.5, 0, 0.5);
        Launcher.tick(1);
    }

    private BladeState blade() {
        return BladeState.of(player.getMainHandItem());
    }

    @Test
    void sneakingLocksOnToTheEntityInSightAndReleasingSneakDropsTheLock() {
        mc.options.keyShift.setDown(true);
        // Two ticks let the key state reach the server as the SNEAK command and the lock-on take
        // effect.
        Launcher.tick(2);
        assertTrue(BladeAttachments.input(player).getCommands().contains(InputCommand.SNEAK));
        assertEquals(target.getId(), blade().getTargetEntityId());
        mc.options.keyShift.setDown(false);
        Launcher.tick(2);
        // A target id of -1 means no lock.
        assertEquals(-1, blade().getTargetEntityId());
    }

    @Test
    void sneakingLocksOnToNoInvisibleMobNorATeammate() {
        target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 200));
        Launcher.tick(1);
        mc.options.keyShift.setDown(true);
        Launcher.tick(2);
        assertEquals(-1, blade().getTargetEntityId(), "an invisible mob is passed over");
        mc.options.keyShift.setDown(false);
        target.removeAllEffects();
        // The player and the skeleton share a team, which lock-on has to skip.
        PlayerTeam team = level.getScoreboard().addPlayerTeam("blade_friends");
        level.getScoreboard().addPlayerToTeam(player.getScoreboardName(), team);
        level.getScoreboard().addPlayerToTeam(target.getScoreboardName(), team);
        Launcher.tick(2);
        mc.options.keyShift.setDown(true);
        Launcher.tick(2);
        // The player leaves the team before the assert, so later tests find the player on no team.
        level.getScoreboard().removePlayerFromTeam(player.getScoreboardName());
        assertEquals(-1, blade().getTargetEntityId(), "nor a teammate");
    }

    @Test
    void sneakPressedWhileWalkingOnTheGroundSidestepsTheNextHit() {
        // Walking forward on the ground comes first; the sneak press that follows is what starts
        // the sidestep.
        mc.options.keyUp.setDown(true);
        Launcher.tick(2);
        sneak(true);
        float health = player.getHealth();
        target.doHurtTarget(level, player);
        assertEquals(health, player.getHealth(), "the hit misses");
        // Once Untouchable.DURATION ticks pass, the window closes and the skeleton's hit lands.
        Launcher.tick(Untouchable.DURATION);
        target.doHurtTarget(level, player);
        assertTrue(player.getHealth() < health, "the moment is over");
    }

    @Test
    void sprintPressedDashesInTheAirButNotWhileWalkingOnTheGround() {
        mc.options.keyUp.setDown(true);
        Launcher.tick(2);
        mc.options.keySprint.setDown(true);
        Launcher.tick(2);
        // DASH_TICKS in the player's ability tags reads as 0, or is absent and defaults to 0, when
        // no dash has started.
        assertEquals(0, BladeAbilities.tags(player).getIntOr(SlayerStyleArts.DASH_TICKS, 0), "no dash on the ground");
        mc.options.keySprint.setDown(false);
        // At y 10 the player is in the air, where the same sprint press starts a dash.
        player.teleportTo(80.5, 10, 80.5);
        Launcher.tick(2);
        mc.options.keySprint.setDown(true);
        Launcher.tick(2);
        assertTrue(BladeAbilities.tags(player).getIntOr(SlayerStyleArts.DASH_TICKS, 0) > 0, "a dash in the air");
    }

    @Test
    void theSummonKeyFiresASwordForTheBladesSouls() {
        // With 0 souls the summon key fires nothing.
        blade().setSoulPoints(0);
        BladeKeys.summonBlade.setDown(true);
        Launcher.tick(2);
        assertTrue(level.getEntitiesOfClass(SummonedSwordEntity.class, new AABB(60, -10, 60, 120, 20, 120)).isEmpty(), "no souls");
        BladeKeys.summonBlade.setDown(false);
        blade().setSoulPoints(10);
        // The key stays released for two ticks before it is pressed again, so the server sees a
        // fresh press.
        Launcher.tick(2);
        BladeKeys.summonBlade.setDown(true);
        Launcher.tick(2);
        // One summon spends summonSwordCost souls out of the 10 given.
        assertEquals(10 - com.selvitec.blade.BladeConfig.get().summonSwordCost, blade().getSoulPoints());
        assertFalse(level.getEntitiesOfClass(SummonedSwordEntity.class, new AABB(60, -10, 60, 120, 20, 120)).isEmpty());
    }

    @Test
    void aKnockbackOverrideShapesOnlyTheNextKnockback() {
        // setSmash with 2.0 doubles the next knockback from 0.5 to 1.0, and the call after it is
        // back to 0.5, so an override applies only once.
        KnockBackHandler.setSmash(target, 2.0);
        assertEquals(1.0, KnockBackHandler.onKnockBack(target, 0.5), 1e-9);
        assertEquals(0.5, KnockBackHandler.onKnockBack(target, 0.5), 1e-9);
        // A vertical override turns the horizontal strength into 0 and sets the upward motion to
        // 0.8.
        KnockBackHandler.setVertical(target, 0.8);
        assertEquals(0.0, KnockBackHandler.onKnockBack(target, 0.5), 1e-9);
        assertEquals(0.8, target.getDeltaMovement().y, 1e-9);
        // A cancel returns 0 and leaves no horizontal motion.
        KnockBackHandler.setCancel(target);
        assertEquals(0.0, KnockBackHandler.onKnockBack(target, 0.5), 1e-9);
        assertEquals(0.0, target.getDeltaMovement().horizontalDistance(), 1e-9);
    }
}

/*
 * Drives the throwable items through a live level: a frag grenade is readied with use(), thrown on
 * release after its prepare time, and flies and explodes; a dazzle blinds by where a target looks;
 * a haze charge leaves an area cloud; and an index entry of unknown type is refused. The level,
 * the player and the hold, use and target helpers come from PlayerWorld, and Launcher.tick
 * advances the game. Entities are either thrown by the player, or built by hand from their item's
 * throwable index entry, added to the level and set off with detonate().
 */
package com.selvitec.ultrafast.throwable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selvitec.ultrafast.PlayerWorld;
import com.selvitec.ultrafast.client.ClientEffects;
import com.selvitec.ultrafast.entity.DazzleEntity;
import com.selvitec.ultrafast.entity.GrenadeEntity;
import com.selvitec.ultrafast.entity.HazeEntity;
import com.selvitec.ultrafast.entity.UltraFastEntities;
import com.selvitec.ultrafast.item.UltraFastItems;

import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ThrowableTest extends PlayerWorld {

    /**
     * Scans every entity in the level and keeps those of the given class. Tests call get(0) where
     * exactly one is expected, and an empty list makes that throw.
     */
    private static <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new java.util.ArrayList<>();
        for (Entity e : level.getAllEntities()) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    private static GrenadeEntity grenadeAt(Vec3 pos) {
        GrenadeEntity g = new GrenadeEntity(UltraFastEntities.GRENADE, level);
        // Optional.get() throws if the frag's id has no index entry, and the cast fails if the
        // entry holds another kind of data.
        ExplodeThrowableData data = (ExplodeThrowableData) ThrowableIndexLoader.get(UltraFastItems.FRAG_GRENADE.getThrowableId()).get().data();
        g.configure(data.getEntityData());
        g.setExplode(data.getExplode());
        // Life -1, as in the haze test below, where the entity is set off by detonate() rather
        // than left to its fuse.
        g.setLife(-1);
        g.setPos(pos);
        // The grenade must be in the level for all() to find it and for a blast to reach it.
        level.addFreshEntity(g);
        return g;
    }

    @Test
    void aFragIsThrownOnReleaseFliesWithGravityAndExplodesBreakingTheGround() {
        ItemStack frags = hold(UltraFastItems.FRAG_GRENADE, 4);
        use();
        // Twelve ticks is past the 10-tick prepare time, so the release below throws, and the
        // stack drops from 4 to 3.
        Launcher.tick(12);
        player.releaseUsingItem();
        GrenadeEntity grenade = all(GrenadeEntity.class).get(0);
        assertEquals(3, frags.getCount());
        assertEquals(InteractionResult.FAIL, use(), "the grenade category cools down");
        double vy = grenade.getDeltaMovement().y;
        Launcher.tick(1);
        assertTrue(grenade.getDeltaMovement().y < vy, "gravity pulls it down");
        assertTrue(grenade.getZ() > 1.0, "it flies where the player looks");
        // After 1 + 8 ticks of flight, the grenade's position is taken as where it comes to rest.
        Launcher.tick(8);
        Vec3 resting = grenade.position();
        // The target stands one block along x from the grenade, so it is well inside the blast.
        Target target = target(resting.x + 1.0, resting.z, 0.0F);
        // Sixty more ticks is well past the 60-tick life, which counts from the end of the prepare
        // time.
        Launcher.tick(60);
        assertTrue(grenade.hasExploded() && grenade.isRemoved());
        assertTrue(target.getHealth() < 20.0F);
        assertTrue(level.getBlockState(BlockPos.containing(grenade.position()).below()).isAir(), "the blast broke the ground");
    }

    @Test
    void releasingBeforeThePrepareTimeThrowsAndSpendsNothing() {
        ItemStack frags = hold(UltraFastItems.FRAG_GRENADE, 2);
        use();
        // Five ticks is short of the 10-tick prepare time. The extra tick after release gives a
        // thrown entity time to appear, and none does.
        Launcher.tick(5);
        player.releaseUsingItem();
        Launcher.tick(1);
        assertEquals(2, frags.getCount());
        assertTrue(all(GrenadeEntity.class).isEmpty());
    }

    @Test
    void aCookedGrenadeIsThrownByItselfWithItsFuseBurnt() {
        hold(UltraFastItems.FRAG_GRENADE, 2);
        use();
        // Held for prepare 10 + life 60 ticks by the 71st tick.
        Launcher.tick(71);
        GrenadeEntity grenade = all(GrenadeEntity.class).get(0);
        assertFalse(player.isUsingItem());
        assertEquals(0, grenade.getLife());
    }

    @Test
    void damageFallsWithDistanceAndCover() {
        // The grenade goes off at x 0.5. near is 2 blocks away, far is 4.5, and covered is also 2,
        // so any gap between near and covered comes from the wall alone.
        Target near = target(2.5, 20.5, 0.0F);
        Target far = target(5.0, 20.5, 0.0F);
        Target covered = target(-1.5, 20.5, 0.0F);
        // An obsidian column at x -1 to 0, three blocks high, stands between the grenade and the
        // covered target at x -1.5.
        for (int y = 0; y < 3; y++) level.setBlockAndUpdate(new BlockPos(-1, y, 20), Blocks.OBSIDIAN.defaultBlockState());
        grenadeAt(new Vec3(0.5, 0.5, 20.5)).detonate();
        float nearLoss = 20.0F - near.getHealth();
        assertTrue(nearLoss > 20.0F - far.getHealth() && 20.0F - far.getHealth() > 0.0F);
        assertTrue(20.0F - covered.getHealth() < nearLoss, "the wall hides most of the covered target");
    }

    @Test
    void aGrenadeCaughtInABlastGoesOffThreeTicksLater() {
        GrenadeEntity first = grenadeAt(new Vec3(0.5, 0.5, 30.5));
        GrenadeEntity second = grenadeAt(new Vec3(2.5, 0.5, 30.5));
        // The check straight after the first blast shows the second grenade waits, and four ticks
        // gives it room for the three-tick delay.
        first.detonate();
        assertFalse(second.hasExploded());
        Launcher.tick(4);
        assertTrue(second.hasExploded());
    }

    @Test
    void aNearBlastShakesTheViewAndAFarOneDoesNot() {
        // The shake reaches twice the blast radius (8). The level view is turned as CameraShakeMixin
        // turns the camera each frame.
        grenadeAt(new Vec3(0.5, 0.5, 20.5)).detonate();
        Launcher.tick(2);
        assertEquals(0.0F, ClientEffects.shakeView(0.0F, 0.0F).length());
        grenadeAt(new Vec3(0.5, 0.5, 6.5)).detonate();
        Launcher.tick(2);
        assertTrue(ClientEffects.shakeView(0.0F, 0.0F).length() > 0.0F, "the view turns");
    }

    @Test
    void aDazzleBlindsThoseLookingAtItLongerThanThoseLookingAside() {
        // Yaw 180 faces -z. facing is 4 blocks in +z of the dazzle and looks straight at it; aside
        // is 4 blocks off in x, so the dazzle is about 45 degrees from its view; away stands 4
        // blocks in -z and has the dazzle behind it.
        Target facing = target(0.5, 44.5, 180.0F);
        Target aside = target(4.5, 44.5, 180.0F);
        Target away = target(0.5, 36.5, 180.0F);
        DazzleEntity dazzle = new DazzleEntity(UltraFastEntities.DAZZLE, level);
        dazzle.setDazzle(((DazzleThrowableData) ThrowableIndexLoader.get(UltraFastItems.DAZZLE_CHARGE.getThrowableId()).get().data()).getDazzle());
        dazzle.setPos(0.5, 1.6, 40.5);
        level.addFreshEntity(dazzle);
        dazzle.detonate();
        assertTrue(facing.getEffect(MobEffects.BLINDNESS).getDuration() > aside.getEffect(MobEffects.BLINDNESS).getDuration());
        assertNull(away.getEffect(MobEffects.BLINDNESS));
    }

    @Test
    void aHazeChargeLeavesACloudWhereItLands() {
        hold(UltraFastItems.HAZE_CHARGE, 1);
        use();
        // The test expects a throw after only 6 ticks, so the haze charge's prepare time must be
        // no longer than that, unlike the frag's 10.
        Launcher.tick(6);
        player.releaseUsingItem();
        // Sixty ticks lets the charge land and burst into exactly one cloud, with radius 3 and 200
        // ticks of duration.
        Launcher.tick(60);
        List<AreaEffectCloud> clouds = all(AreaEffectCloud.class);
        assertEquals(1, clouds.size());
        assertEquals(3.0F, clouds.get(0).getRadius());
        assertEquals(200, clouds.get(0).getDuration());
    }

    @Test
    void aHazeThatNeverExpiresStillLeavesALastingCloud() {
        HazeEntity haze = new HazeEntity(UltraFastEntities.HAZE, level);
        haze.setLife(-1);
        haze.setPos(0.5, 0.5, 50.5);
        level.addFreshEntity(haze);
        haze.detonate();
        // The cloud is still there 20 ticks after the detonation.
        Launcher.tick(20);
        assertEquals(1, all(AreaEffectCloud.class).size());
    }

    @Test
    void anIndexEntryOfUnknownTypeIsSkipped() {
        // The type is not a known throwable type, so parse gives null rather than an entry.
        assertNull(ThrowableIndexLoader.parse(Identifier.fromNamespaceAndPath("test", "odd"),
                JsonParser.parseString("{\"type\": \"selvitec:unknown\", \"name\": \"x\", \"data\": {}}").getAsJsonObject()));
    }
}

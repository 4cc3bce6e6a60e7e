/*
 * Casts each mystic scroll, made of powdered gold twice and a catalyst, or uses the staff one
 * yields, and checks the result in the world, in hooks fed built damage and explosion data, or in
 * the player's effects and attributes. The staff tests that cast first take the new staff out of
 * the inventory, hold use for some ticks and then release. Each test works at its own x between
 * 6000 and 6510, with targets placed ahead along +z.
 */
package com.selvitec.arcana.item.spells.mystic;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.entity.arcane_circle.SevenfoldBloomArcaneCircleEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.platform.event.EventHooks;
import com.selvitec.arcana.potion.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mystic spells (two powdered gold and a third catalyst), from the circle on cloth through the
 * scroll to the staff, shield, mark or chalice they make.
 */
class MysticSpellsTest extends SpellKit {

    /**
     * Powdered gold, the first two catalysts of every mystic scroll here.
     */
    private static Item G;

    @BeforeAll
    static void powders() {
        G = ModItems.powderedGold.get();
    }

    @Test
    void theBurstingManaStaffBlastsWhereItsBeamLands() {
        var p = ready();
        stand(6000.5, 0, 0.5);
        // The diamond catalyst puts the bursting staff into the inventory.
        cast(scroll(new BlockPos(6000, 0, -3), G, G, ModItems.powderedDiamond.get()));
        ItemStack staff = takeFromInventory(ModItems.explosionStaff.get());
        Skeleton sk = spawn(EntityTypes.SKELETON, 6000.5, 0, 12.5);
        // Looking 10 degrees down aims the beam at the skeleton twelve blocks ahead.
        p.setXRot(10);
        use(staff);
        // Twenty-five ticks of charge, a release, then twenty ticks for the blast to kill.
        Launcher.tick(25);
        p.releaseUsingItem();
        Launcher.tick(20);
        assertFalse(sk.isAlive(), "the blast killed it");
        assertTrue(earned("great_blast"));
    }

    @Test
    void theStaffBlastsWhenThePlayerLetsGoOfTheButton() {
        var p = ready();
        stand(6050.5, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 6050.5, 0, 12.5);
        p.setXRot(10);
        // The staff is placed in hand directly, with no scroll, so only the release path is
        // tested.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.explosionStaff.get()));
        var mc = Minecraft.getInstance();
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        Launcher.tick(25);
        // The client's staff lets go before the server's does.
        mc.gameMode.releaseUsingItem(mc.player);
        Launcher.tick(20);
        assertFalse(sk.isAlive(), "the blast killed it");
    }

    @Test
    void borrowedMandateRaisesTheStepAndHurlsWhatIsStruck() {
        var p = ready();
        stand(6100.5, 0, 0.5);
        // Three gold give borrowed authority, raising step height above 2.
        cast(scroll(new BlockPos(6100, 0, -3), G, G, G));
        assertTrue(p.hasEffect(ModEffects.BORROWED_AUTHORITY.getDelegate()));
        assertTrue(p.getAttributeValue(Attributes.STEP_HEIGHT) > 2);
        Skeleton sk = spawn(EntityTypes.SKELETON, 6100.5, 0, 2.5);
        var mc = Minecraft.getInstance();
        // A client attack on the skeleton 2.5 ahead, followed by one tick, must throw it past z =
        // 8 and hurt it.
        mc.gameMode.attack(mc.player, sk);
        Launcher.tick(1);
        assertTrue(sk.getZ() > 8, "hurled to " + sk.getZ());
        assertTrue(sk.getHealth() < sk.getMaxHealth());
        sk.discard();
    }

    @Test
    void aSevenfoldBloomKeepsExplosionsOffWhatIsInside() {
        var p = ready();
        stand(6200.5, 0, 0.5);
        // The iron catalyst raises one sevenfold bloom around the player.
        cast(scroll(new BlockPos(6200, 0, -3), G, G, ModItems.powderedIron.get()));
        var blooms = level().getEntitiesOfClass(SevenfoldBloomArcaneCircleEntity.class, p.getBoundingBox().inflate(5));
        assertEquals(1, blooms.size());
        Skeleton inside = spawn(EntityTypes.SKELETON, 6201.5, 0, 1.5);
        Skeleton outside = spawn(EntityTypes.SKELETON, 6230.5, 0, 1.5);
        // Mutable lists, because the hook removes the protected entries from them in place.
        List<Entity> hit = new ArrayList<>(List.of(inside, outside, p));
        List<BlockPos> broken = new ArrayList<>(List.of(new BlockPos(6201, -1, 1), new BlockPos(6230, -1, 1)));
        // The inside skeleton (x 6201.5), the player and the block under it sit in the bloom. The
        // skeleton and block at 6230 are outside, and only those remain.
        EventHooks.onExplosionDetonate(level(), null, hit, broken);
        assertEquals(List.of(outside), hit);
        assertEquals(List.of(new BlockPos(6230, -1, 1)), broken);
        inside.discard();
        outside.discard();
        discard(blooms);
    }

    @Test
    void sharedPainPassesTheCastersHurtsAndEffectsToTheMarked() {
        var p = ready();
        stand(6300.5, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 6300.5, 0, 4.5);
        // The circle is drawn beside the player at (6303, 0, 0), while the player looks at the
        // skeleton four blocks ahead.
        cast(scroll(new BlockPos(6303, 0, 0), G, G, ModItems.powderedEmerald.get()));
        // 4 generic damage on the caster leaves the marked skeleton at exactly max health minus 4.
        CommonHooks.onEntityIncomingDamage(p, new DamageContainer(p.damageSources().generic(), 4));
        assertEquals(sk.getMaxHealth() - 4, sk.getHealth(), 1e-6);
        // An effect added to the caster is copied to the marked skeleton at once.
        p.addEffect(new MobEffectInstance(MobEffects.GLOWING, 200));
        assertTrue(sk.hasEffect(MobEffects.GLOWING));
        sk.discard();
    }

    @Test
    void theWarpedSpaceStaffHoldsItsTargetThenFlingsIt() {
        var p = ready();
        stand(6400.5, 0, 0.5);
        // The ender catalyst puts the warped-space staff into the inventory.
        cast(scroll(new BlockPos(6400, 0, -3), G, G, ModItems.powderedEnder.get()));
        ItemStack staff = takeFromInventory(ModItems.spatialStaff.get());
        Skeleton sk = spawn(EntityTypes.SKELETON, 6400.5, 0, 5.5);
        use(staff);
        Launcher.tick(40);
        // While use is held, the skeleton stays at z = 5.5 within 1e-6.
        assertEquals(5.5, sk.getZ(), 1e-6, "held in place");
        p.releaseUsingItem();
        Launcher.tick(1);
        // One tick after release, its z velocity exceeds 1 and it carries the flung effect.
        assertTrue(sk.getDeltaMovement().z > 1, "flung along the look");
        assertTrue(sk.hasEffect(ModEffects.FLUNG.getDelegate()));
        sk.discard();
    }

    @Test
    void theChaliceOfDawnBlessesWhatIsInsideItsCircles() {
        ready();
        // The player stands inside the triangle that the three circles below make.
        stand(6510.5, 0, 5.5);
        // Three gold-gold-quartz circles at (6500, 0, 0), (6520, 0, 0) and (6510, 0, 15) form the
        // hull that the skeleton at (6510.5, 6.5) lies inside.
        infuse(new BlockPos(6500, 0, 0), false, G, G, ModItems.powderedQuartz.get());
        infuse(new BlockPos(6520, 0, 0), false, G, G, ModItems.powderedQuartz.get());
        infuse(new BlockPos(6510, 0, 15), false, G, G, ModItems.powderedQuartz.get());
        ItemStack scroll = scroll(new BlockPos(6510, 0, 3), G, G, ModItems.powderedQuartz.get());
        Skeleton inside = spawn(EntityTypes.SKELETON, 6510.5, 0, 6.5);
        // Mana is read before the cast so its cost can be seen.
        int before = mana();
        cast(scroll);
        Launcher.tick(20);
        // Three circles on the hull and none inside: the factor 3 gives the second effect.
        assertTrue(inside.hasEffect(MobEffects.STRENGTH));
        assertTrue(before > mana());
        // Unlike a memorising projection cast, the chalice spends the scroll.
        assertTrue(scroll.isEmpty());
        inside.discard();
    }
}

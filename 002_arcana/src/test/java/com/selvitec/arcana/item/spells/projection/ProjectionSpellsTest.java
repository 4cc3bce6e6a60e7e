/*
 * Casts each projection scroll, made of two powdered diamonds and a catalyst, and follows what it
 * yields: copied and forged items, a bow, tempered weapons, darts, the inner realm, a lake-digging
 * circle and a gauntlet. Every circle is drawn three blocks ahead at z = 3, and each test works at
 * its own x from 3000 to 3600. Results are read from the inventory, from the spell effects' item
 * accessors, from entity queries around the player, or from a DamageContainer passed through the
 * damage hook.
 */
package com.selvitec.arcana.item.spells.projection;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.effects.projection.InnerRealmSpellEffect;
import com.selvitec.arcana.effects.projection.ProjectionSpellEffect;
import com.selvitec.arcana.effects.projection.StrengtheningSpellEffect;
import com.selvitec.arcana.entity.WeaponProjectileEntity;
import com.selvitec.arcana.entity.arcane_circle.GateWeaponProjectileEntity;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The projection spells (two powdered diamonds and a third catalyst), each from its circle on
 * cloth through its scroll to what the scroll gives or does.
 */
class ProjectionSpellsTest extends SpellKit {

    /**
     * Powdered diamond, the first two catalysts of every projection scroll here.
     */
    private static Item D;

    @BeforeAll
    static void powders() {
        D = ModItems.powderedDiamond.get();
    }

    @Test
    void mirrorForgingMemorizesTheOffHandThenForgesCopies() {
        var p = ready();
        stand(3000.5, 0, 0.5);
        ItemStack scroll = scroll(new BlockPos(3000, 0, 3), D, D, ModItems.powderedQuartz.get());
        // The quartz scroll is first cast with a sword in the off hand, which it memorises.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.DIAMOND_SWORD));
        cast(scroll);
        assertEquals(1, scroll.getCount(), "memorizing keeps the scroll");
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // Cast again with an empty off hand, it forges a copy of the memorised sword into the
        // inventory, marked as projected.
        cast(scroll);
        ItemStack copy = takeFromInventory(Items.DIAMOND_SWORD);
        assertTrue(ProjectionSpellEffect.getProjected(copy));
    }

    @Test
    void armsVolleyShootsTheInventorysSwords() {
        var p = ready();
        stand(3100.5, 0, 0.5);
        cast(scroll(new BlockPos(3100, 0, 3), D, D, ModItems.powderedGold.get()));
        ItemStack bow = takeFromInventory(ModItems.weaponShooterBow.get());
        // The sword in inventory slot 5 is the ammunition the gold-catalyst bow fires.
        p.getInventory().setItem(5, new ItemStack(Items.IRON_SWORD));
        use(bow);
        Launcher.tick(25);
        p.releaseUsingItem();
        // After 25 ticks of draw and a release, slot 5 is empty and one projectile is within eight
        // blocks.
        assertTrue(p.getInventory().getItem(5).isEmpty(), "the sword is shot");
        var shot = level().getEntitiesOfClass(WeaponProjectileEntity.class, p.getBoundingBox().inflate(8));
        assertEquals(1, shot.size());
        discard(shot);
    }

    @Test
    void temperingMakesTheOffHandItemHitHarder() {
        var p = ready();
        stand(3200.5, 0, 0.5);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        p.setItemInHand(InteractionHand.OFF_HAND, sword);
        // The iron catalyst tempers the off-hand sword, giving it 5 uses.
        cast(scroll(new BlockPos(3200, 0, 3), D, D, ModItems.powderedIron.get()));
        assertEquals(5, StrengtheningSpellEffect.getStrengthened(sword));
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        p.setItemInHand(InteractionHand.MAIN_HAND, sword);
        Skeleton sk = spawn(EntityTypes.SKELETON, 3200.5, 0, 2.5);
        DamageContainer hit = new DamageContainer(p.damageSources().playerAttack(p), 5);
        CommonHooks.onEntityIncomingDamage(sk, hit);
        // A 5-point player attack comes out of the hook as 9, so 4 is added, and the uses drop
        // from 5 to 4.
        assertEquals(9, hit.getNewDamage(), 1e-4);
        assertEquals(4, StrengtheningSpellEffect.getStrengthened(sword), "a hit spends a use");
        sk.discard();
    }

    @Test
    void emberDartsTakeTheWielderToWhatTheyHit() {
        var p = ready();
        stand(3300.5, 0, 0.5);
        cast(scroll(new BlockPos(3300, 0, 3), D, D, ModItems.powderedEnder.get()));
        ItemStack darts = takeFromInventory(ModItems.proximityProjectionKeys.get());
        // The ender-catalyst darts carry knockback at level 2.
        assertEquals(2, EnchantmentHelper.getItemEnchantmentLevel(
                level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).getOrThrow(Enchantments.KNOCKBACK), darts));
        p.setItemInHand(InteractionHand.MAIN_HAND, darts);
        Skeleton sk = spawn(EntityTypes.SKELETON, 3300.5, 0, 3.5);
        // A direct server-side attack on the skeleton three blocks ahead brings the player to the
        // skeleton's block.
        p.attack(sk);
        assertEquals(sk.blockPosition(), p.blockPosition());
        sk.discard();
    }

    @Test
    void theInnerRealmTakesTheCasterAndTheirFoeAwayAmongFallingSwords() {
        var p = ready();
        stand(3400.5, 0, 0.5);
        ItemStack scroll = scroll(new BlockPos(3400, 0, 3), D, D, D);
        Skeleton sk = spawn(EntityTypes.SKELETON, 3400.5, 0, 5.5);
        // Three diamonds take the caster and the skeleton they look at into the inner realm's
        // level.
        cast(scroll);
        assertTrue(InnerRealmSpellEffect.inRealm(p.level()));
        assertTrue(InnerRealmSpellEffect.inRealm(sk.level()));
        // In the realm, the skeleton is placed 20 blocks along x from the caster.
        assertEquals(p.getX() + 20, sk.getX(), 1e-6);
        // The realm's chunks load around the caster, and swords fall in them.
        Launcher.tick(1);
        assertFalse(p.level().getEntitiesOfClass(WeaponProjectileEntity.class, p.getBoundingBox().inflate(160)).isEmpty());
        sk.discard();
    }

    @Test
    void powerGatheringDigsAMurkyLakeThenGoes() {
        ready();
        // The emerald circle is infused at (3500, 0, 3). The 400 ticks give it time to dig the
        // lake and vanish.
        BlockPos c = infuse(new BlockPos(3500, 0, 3), false, D, D, ModItems.powderedEmerald.get());
        Launcher.tick(400);
        assertTrue(level().getBlockState(c).isAir(), "the circle is gone");
        int murky = 0;
        // The box spans 21 by 11 by 21 blocks, 4851 positions, from ten below the circle up to its
        // own level.
        for (BlockPos b : BlockPos.betweenClosed(c.offset(-10, -10, -10), c.offset(10, 0, 10))) {
            if (level().getBlockState(b).is(ModBlocks.murkyWaterBlock.get())) {
                murky++;
            }
        }
        assertTrue(murky > 100, "murky water: " + murky);
    }

    @Test
    void theHoardGateGauntletLaunchesWeaponsAtTheAim() {
        var p = ready();
        stand(3600.5, 0, 0.5);
        cast(scroll(new BlockPos(3600, 0, 3), D, D, ModItems.powderedEye.get()));
        ItemStack gauntlet = takeFromInventory(ModItems.hoardGateGauntlet.get());
        use(gauntlet);
        // Ten ticks of use and a release must launch at least two gate weapons within 30 blocks.
        Launcher.tick(10);
        p.releaseUsingItem();
        var gates = level().getEntitiesOfClass(GateWeaponProjectileEntity.class, p.getBoundingBox().inflate(30));
        assertTrue(gates.size() >= 2, "weapons launched: " + gates.size());
        discard(gates);
    }
}

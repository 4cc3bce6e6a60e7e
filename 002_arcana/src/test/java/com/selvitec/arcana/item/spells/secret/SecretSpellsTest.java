/*
 * Each test runs one three-powder spell from start to finish. The kit helpers build a scroll from
 * a circle of the given powders at a position. The test then casts or channels it and checks the
 * world. Every test works around its own x coordinate (9000, 9100, up to 9600), so its blocks and
 * skeletons sit far from those of other tests. Instant spells go through cast. Channelled ones go
 * through use, a run of Launcher.tick calls and then releaseUsingItem. Skeletons serve as targets
 * and are discarded before each test ends.
 */
package com.selvitec.arcana.item.spells.secret;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.effects.secret.BindingVowEffect;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.item.pactbreaker.Pactbreaker;
import com.selvitec.arcana.platform.damage.DamageContainer;
import com.selvitec.arcana.platform.event.CommonHooks;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.particle.ParticleSmokeRing;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/**
 * The unique spells, each of three different powders, from the circle on cloth through the scroll
 * to what it does.
 */
class SecretSpellsTest extends SpellKit {

    @Test
    void retributionBringsTheLookedAtDownToTheCastersHealth() {
        var p = ready();
        stand(9000.5, 0, 0.5);
        // The skeleton is four blocks along z from the player; the test name calls it the
        // looked-at target, and it starts at full health.
        Skeleton sk = spawn(EntityTypes.SKELETON, 9000.5, 0, 4.5);
        ItemStack scroll = scroll(new BlockPos(9003, 0, 0), ModItems.powderedEmerald.get(), ModItems.powderedIron.get(), ModItems.powderedDiamond.get());
        // Setting the caster to 5 gives a fixed expected result: retribution should leave the
        // skeleton at the caster's health. The assert allows 1e-4 for float rounding.
        p.setHealth(5);
        cast(scroll);
        assertEquals(5, sk.getHealth(), 1e-4);
        // A successful cast uses the scroll up, so the stack reads as empty.
        assertTrue(scroll.isEmpty());
        // Discarding the skeleton keeps it from lingering in the shared level for later tests.
        sk.discard();
    }

    @Test
    void veiledPresenceKnivesHideTheirWielderUntilTheyStrike() {
        var p = ready();
        stand(9100.5, 0, 0.5);
        cast(scroll(new BlockPos(9103, 0, 0), ModItems.powderedEnder.get(), ModItems.powderedIron.get(), ModItems.powderedDiamond.get()));
        // Casting the scroll puts fogveil knives in the inventory. The first is passed to use, and
        // the second goes to the off hand.
        ItemStack knife = takeFromInventory(ModItems.fogveil.get());
        p.setItemInHand(InteractionHand.OFF_HAND, takeFromInventory(ModItems.fogveil.get()));
        use(knife);
        assertTrue(p.hasEffect(ModEffects.FOGVEIL_INVISIBILITY.getDelegate()));
        // Struck from behind, the blow is worth more, and the wielder shows again.
        Skeleton sk = spawn(EntityTypes.SKELETON, 9100.5, 0, 2.5);
        // A plain player attack worth 3 is run through the incoming-damage hook directly. The hook
        // may raise the container's new damage, so any value above 3 shows the bonus for striking
        // unseen.
        DamageContainer stab = new DamageContainer(p.damageSources().playerAttack(p), 3);
        CommonHooks.onEntityIncomingDamage(sk, stab);
        assertTrue(stab.getNewDamage() > 3);
        assertFalse(p.hasEffect(ModEffects.FOGVEIL_INVISIBILITY.getDelegate()));
        // Breaking the invisibility also applies its cooldown effect, not just clearing the
        // effect.
        assertTrue(p.hasEffect(ModEffects.FOGVEIL_INVIS_COOLDOWN.getDelegate()));
        sk.discard();
    }

    /**
     * Counts the live smoke-ring particles in the client's particle engine by walking every
     * particle group. Finished particles drop out of the engine, so callers compare two counts
     * taken close together rather than reading a total.
     */
    private static long smokeRings() {
        return Minecraft.getInstance().particleEngine.particles.values().stream()
                .flatMap(group -> group.particles.stream()).filter(ParticleSmokeRing.class::isInstance).count();
    }

    @Test
    void aHexBoltCarriesTheCastersEffectsToWhatItHits() {
        var p = ready();
        stand(9200.5, 0, 0.5);
        // This target sits 7.5 blocks along z from the player, further out than in the other
        // tests.
        Skeleton sk = spawn(EntityTypes.SKELETON, 9200.5, 0, 8);
        ItemStack scroll = scroll(new BlockPos(9203, 0, 0), ModItems.powderedGold.get(), ModItems.powderedEmerald.get(), ModItems.powderedDiamond.get());
        // The 400-tick effect on the caster is the harm the bolt should carry. It must leave the
        // caster at launch and turn up on the skeleton.
        p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 400));
        // Two more players watch the launch; each is sent its smoke rings, but only the caster's reach this client.
        List<ServerPlayer> watchers = new ArrayList<>();
        // Each watcher is a fresh server player placed through the player list near the launch
        // point. With three players each sent two rings, a leak to this client would push the
        // count above two.
        for (double x : new double[] {9198.5, 9202.5}) {
            ServerPlayer watcher = new ServerPlayer(Launcher.server(), level(), new GameProfile(UUID.randomUUID(), "Watcher"));
            watcher.setPos(x, 0, -2.5);
            Launcher.server().getPlayerList().placeNewPlayer(watcher);
            watchers.add(watcher);
        }
        use(scroll);
        // Sixty ticks of holding charge the bolt. The ring count is taken just before release, so
        // only the rings from the launch are counted.
        Launcher.tick(60);
        long rings = smokeRings();
        p.releaseUsingItem();
        Launcher.tick(1);
        // Watchers leave the player list before the asserts, so they stay gone even if an assert
        // fails.
        watchers.forEach(Launcher.server().getPlayerList()::remove);
        assertEquals(2, smokeRings() - rings, "the launch's two smoke rings, once");
        assertTrue(scroll.isEmpty());
        assertFalse(p.hasEffect(MobEffects.WEAKNESS), "the harm goes with the bolt");
        // Twenty more ticks give the bolt time to reach the skeleton 7.5 blocks away and apply
        // both the effect and the damage.
        Launcher.tick(20);
        assertTrue(sk.hasEffect(MobEffects.WEAKNESS));
        assertTrue(sk.getHealth() < sk.getMaxHealth());
        sk.discard();
    }

    @Test
    void aBindingVowHoldsUntilItsScrollIsBurnt() {
        var p = ready();
        stand(9300.5, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 9300.5, 0, 4.5);
        ItemStack scroll = scroll(new BlockPos(9303, 0, 0), ModItems.powderedGold.get(), ModItems.powderedEmerald.get(), ModItems.powderedIron.get());
        // The copy is taken before cast, which can consume the stack. It is the copy that later
        // goes into the fire.
        ItemStack spare = scroll.copy();
        cast(scroll);
        assertTrue(BindingVowEffect.hasBindingVow(p, sk));
        // Thrown into fire, it burns.
        BlockPos fire = new BlockPos(9300, 0, 2);
        // The fire goes in block 9300, 0, 2. The item below spawns at 9300.5, 0.5, 2.5, which is
        // inside that block.
        level().setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        ItemEntity thrown = new ItemEntity(level(), 9300.5, 0.5, 2.5, spare) {
            // What the item mixin injects: the source of the harm is held while the item is hurt.
            @Override
            public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
                // Holding the source around super.hurtServer lets the mod's hooks see what hurt
                // the item, here the fire. The finally clears it even if the call throws, so no
                // stale source carries over to later item damage.
                CommonHooks.holdItemDamage(source);
                try {
                    return super.hurtServer(level, source, amount);
                } finally {
                    CommonHooks.holdItemDamage(null);
                }
            }
        };
        // The caster is recorded as thrower before the item enters the level.
        thrown.setThrower(p);
        level().addFreshEntity(thrown);
        // Five ticks in the fire are enough to destroy the item. The fire is then removed so it
        // does not stay in the level.
        Launcher.tick(5);
        level().removeBlock(fire, false);
        assertTrue(thrown.isRemoved());
        assertFalse(BindingVowEffect.hasBindingVow(p, sk));
        sk.discard();
    }

    @Test
    void lightDownpourSinksGroundedFoesWhileHeld() {
        var p = ready();
        stand(9400.5, 0, 0.5);
        Skeleton sk = spawn(EntityTypes.SKELETON, 9400.5, 0, 4.5);
        ItemStack scroll = scroll(new BlockPos(9403, 0, 0), ModItems.powderedGold.get(), ModItems.powderedEnder.get(), ModItems.powderedIron.get());
        // Mana is read before the channel so its drop can be checked afterwards.
        int before = mana();
        use(scroll);
        Launcher.tick(60);
        p.releaseUsingItem();
        int dug = 0;
        // The box spans x 9398 to 9402, y -4 to -1 and z 2 to 6. That is 5 by 4 by 5, or 100
        // positions, under the skeleton at 9400.5, 0, 4.5. A single air block anywhere in it
        // passes the check.
        for (BlockPos b : BlockPos.betweenClosed(new BlockPos(9398, -4, 2), new BlockPos(9402, -1, 6))) {
            dug += level().getBlockState(b).isAir() ? 1 : 0;
        }
        assertTrue(dug > 0, "a pit opens under it");
        assertTrue(before > mana());
        sk.discard();
    }

    @Test
    void probabilityShiftNeedsTwoOfferingsAndGivesAPactbreaker() {
        var p = ready();
        stand(9500.5, 0, 0.5);
        // Two circles infused with the scroll's own three powders sit three blocks apart at z 3.
        // The scroll's circle is a further three blocks along, at x 9506.
        BlockPos c1 = infuse(new BlockPos(9500, 0, 3), false, ModItems.powderedGold.get(), ModItems.powderedDiamond.get(), ModItems.powderedQuartz.get());
        BlockPos c2 = infuse(new BlockPos(9503, 0, 3), false, ModItems.powderedGold.get(), ModItems.powderedDiamond.get(), ModItems.powderedQuartz.get());
        ItemStack scroll = scroll(new BlockPos(9506, 0, 3), ModItems.powderedGold.get(), ModItems.powderedDiamond.get(), ModItems.powderedQuartz.get());
        cast(scroll);
        // The first cast comes before any emerald is laid down, and it leaves the scroll's count
        // at 1.
        assertEquals(1, scroll.getCount(), "one offering is not enough");
        for (BlockPos c : new BlockPos[] {c1, c2}) {
            ItemEntity offering = new ItemEntity(level(), c.getX() + 0.5, 0.1, c.getZ() + 0.5, new ItemStack(Items.EMERALD));
            // The ItemEntity constructor gives a random starting drift. Zeroing it keeps each
            // emerald above its circle's block.
            offering.setDeltaMovement(0, 0, 0);
            level().addFreshEntity(offering);
        }
        cast(scroll);
        // With an emerald on each circle, the second cast places a pactbreaker in the inventory
        // whose modulus reads 2.
        ItemStack pactbreaker = takeFromInventory(ModItems.pactbreaker.get());
        assertEquals(2, Pactbreaker.getModulus(pactbreaker));
        // A hit with it fixes the struck creature's fortune.
        p.setItemInHand(InteractionHand.MAIN_HAND, pactbreaker);
        Skeleton sk = spawn(EntityTypes.SKELETON, 9500.5, 0, 2.5);
        // A 2-point player attack through the incoming-damage hook, with the pactbreaker in the
        // main hand, applies the probability effect to the skeleton.
        CommonHooks.onEntityIncomingDamage(sk, new DamageContainer(p.damageSources().playerAttack(p), 2));
        assertTrue(sk.hasEffect(ModEffects.PROBABILITY_ALTER.getDelegate()));
        sk.discard();
        // AABB(c1) is c1's block box. Inflated by 8, it reaches c2 three blocks away and the
        // scroll circle six away, so it sweeps up the emeralds.
        discard(level().getEntitiesOfClass(ItemEntity.class, new AABB(c1).inflate(8)));
    }

    @Test
    void chosenSwapGivesItsCasterTheSwap() {
        var p = ready();
        stand(9600.5, 0, 0.5);
        // The caster should come away holding the swap effect that the selective displacement
        // payload checks for.
        cast(scroll(new BlockPos(9603, 0, 0), ModItems.powderedEye.get(), ModItems.powderedEnder.get(), ModItems.powderedEmerald.get()));
        assertTrue(p.hasEffect(ModEffects.SELECTIVE_DISPLACEMENT.getDelegate()));
    }
}

/*
 * Drives the freeze mechanics end to end in a launched game. A spider is filled through
 * Freezing.addFreezeProgress, and players are given the FROZEN effect. Each case is then checked
 * through Freezing.isFrozen, the entity's vehicle and its no-AI flag. Time advances with
 * Launcher.tick, while the local tick helper also calls Freezing.tick first so that meter changes
 * are processed each step. The tests confirm that the hold entity, the no-AI flag, the frozen HUD
 * and the ice render pass appear while frozen, and disappear when the effect runs out, fire
 * touches the player, or the mob dies.
 */
package com.selvitec.creature.frozen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitec.Launched;
import com.selvitec.client.creature.frozen.FrozenRendering;
import com.selvitec.creature.CreatureTests;

import net.fabricmc.loader.impl.launch.Launcher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import com.mojang.blaze3d.vertex.PoseStack;

import org.junit.jupiter.api.Test;

/** Freezing by the meter or the effect: seated, still, locked, drawn in ice, and thawed by time, fire or death. */
class FreezingTest extends Launched {

    /** n ticks, each with the freeze tick every living entity's tick runs first. */
    private static void tick(LivingEntity entity, int n) {
        // Each step runs Freezing.tick before the world advances, so the meter is turned into a
        // freeze before the game moves on. With n of zero, nothing runs at all.
        for (int i = 0; i < n; i++) {
            Freezing.tick(entity);
            Launcher.tick(1);
        }
    }

    /**
     * The meter is filled in two steps, 0.5 and then 0.6. The first check shows that a partial
     * meter does not freeze. The second brings the total to 1.1, past full, which seats the spider
     * on a FrozenHoldEntity and switches its AI off. FREEZE_DURATION plus two spare ticks lets the
     * effect expire before the thaw is checked.
     */
    @Test
    void aFullMeterFreezesAMobOnItsHoldWithoutAiUntilTheEffectRunsOut() {
        CreatureTests.playerAt(2400.5, 0, 2390.5);
        Spider spider = CreatureTests.spawn(EntityTypes.SPIDER, 2400.5, 0, 2400.5);
        Freezing.addFreezeProgress(spider, 0.5F);
        tick(spider, 1);
        assertFalse(Freezing.isFrozen(spider), "half a meter only slows");
        Freezing.addFreezeProgress(spider, 0.6F);
        tick(spider, 1);
        assertTrue(Freezing.isFrozen(spider));
        assertInstanceOf(FrozenHoldEntity.class, spider.getVehicle());
        assertTrue(spider.isNoAi());
        tick(spider, Freezing.FREEZE_DURATION + 2);
        assertFalse(Freezing.isFrozen(spider), "the freeze wears off");
        assertNull(spider.getVehicle());
        assertFalse(spider.isNoAi());
        // Counting holds in a box two blocks around the spider confirms that the hold entity was
        // removed, not just dismounted.
        assertEquals(0, CreatureTests.level().getEntitiesOfClass(FrozenHoldEntity.class, spider.getBoundingBox().inflate(2)).size());
    }

    /**
     * This player is frozen by the effect alone, with no meter, so one tick is enough for isFrozen
     * to hold. Using food through the client game mode must then return FAIL. hudDraws records how
     * many overlay draws the frozen screen adds, so a smaller count later shows the overlay has
     * gone.
     */
    @Test
    void aFrozenPlayerCannotActSeesTheFrozenScreenAndFireThawsHim() {
        ServerPlayer player = CreatureTests.playerAt(2450.5, 0, 2450.5);
        player.addEffect(new MobEffectInstance(Freezing.FROZEN, 100));
        Launcher.tick(1);
        assertTrue(Freezing.isFrozen(player));
        ItemStack food = new ItemStack(Items.COOKED_BEEF);
        player.setItemInHand(InteractionHand.MAIN_HAND, food);
        Minecraft mc = Minecraft.getInstance();
        assertEquals(InteractionResult.FAIL, mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND));
        int frozen = hudDraws();
        assertTrue(frozen > 0, "the frozen screen covers the view");

        // Fire where he stands burns him, and its first touch thaws him.
        BlockPos fire = player.blockPosition();
        // The fire block is placed and removed within a single tick, so only that first contact
        // can have thawed him. Both the effect and the vehicle must be gone afterwards.
        CreatureTests.level().setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        Launcher.tick(1);
        CreatureTests.level().removeBlock(fire, false);
        assertFalse(Freezing.isFrozen(player));
        assertFalse(player.hasEffect(Freezing.FROZEN));
        assertNull(player.getVehicle());
        // One more tick lets the HUD redraw before its draw count is compared with the frozen
        // count.
        Launcher.tick(1);
        assertTrue(hudDraws() < frozen);

        // Still burning, he thaws again when frozen anew.
        player.addEffect(new MobEffectInstance(Freezing.FROZEN, 100));
        // Right after the effect is added he is frozen and still burning. The loop stops as soon
        // as he thaws, or after 40 ticks, which is two seconds of game time at twenty ticks a
        // second.
        assertTrue(Freezing.isFrozen(player) && player.isOnFire());
        for (int i = 0; i < 40 && Freezing.isFrozen(player); i++) Launcher.tick(1);
        assertFalse(Freezing.isFrozen(player));
    }

    /**
     * The player's renderer is submitted twice, first thawed and then frozen.
     * FrozenRendering.capture copies the freeze state into each render state, and the frozen
     * submit must record exactly one more node than the plain one.
     */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aFrozenPlayerIsDrawnAgainInIceAndDeathThawsAFrozenMob() {
        ServerPlayer player = CreatureTests.playerAt(2500.5, 0, 2490.5);
        Minecraft mc = Minecraft.getInstance();
        LivingEntityRenderer renderer = (LivingEntityRenderer) mc.getEntityRenderDispatcher().getRenderer(mc.player);
        LivingEntityRenderState thawed = (LivingEntityRenderState) renderer.createRenderState(mc.player, 0);
        FrozenRendering.capture(mc.player, thawed);
        SubmitNodeStorage plain = new SubmitNodeStorage();
        renderer.submit(thawed, new PoseStack(), plain, new CameraRenderState());

        player.addEffect(new MobEffectInstance(Freezing.FROZEN, 100));
        Launcher.tick(1);
        LivingEntityRenderState frozen = (LivingEntityRenderState) renderer.createRenderState(mc.player, 0);
        FrozenRendering.capture(mc.player, frozen);
        SubmitNodeStorage iced = new SubmitNodeStorage();
        renderer.submit(frozen, new PoseStack(), iced, new CameraRenderState());
        assertEquals(plain.submitCount() + 1, iced.submitCount(), "one more pass, in ice");
        // Removing the effect directly clears the frozen state without any tick.
        player.removeEffect(Freezing.FROZEN);
        assertFalse(Freezing.isFrozen(player));

        // A spider given the effect is frozen immediately, with no tick. Killing it must both
        // unfreeze it and leave it without a vehicle.
        Spider spider = CreatureTests.spawn(EntityTypes.SPIDER, 2500.5, 0, 2500.5);
        spider.addEffect(new MobEffectInstance(Freezing.FROZEN, 100));
        assertTrue(Freezing.isFrozen(spider));
        spider.kill(CreatureTests.level());
        assertFalse(Freezing.isFrozen(spider));
        assertNull(spider.getVehicle());
        CreatureTests.clear(2500, 0, 2500, 8);
    }
}

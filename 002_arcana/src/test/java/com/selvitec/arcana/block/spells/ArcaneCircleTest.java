/*
 * Draws circles with SpellKit's helpers and checks what each one becomes: the spell circle that a
 * powder recipe picks, the blank circle that stays when a recipe needs cloth it lacks, and the
 * scroll that a cloth circle gives. It also casts a scroll under three conditions: a foreign
 * caster, too little mana, and full mana. Each test draws at its own x, four blocks apart from
 * 1000, and ready() gives enough mana for any spell.
 */
package com.selvitec.arcana.block.spells;

import static org.junit.jupiter.api.Assertions.*;

import com.selvitec.arcana.SpellKit;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.datacomponents.scrollarcana.ScrollArcana;
import com.selvitec.arcana.item.FaeEssence;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.tile.ArcaneCircleTileEntity;
import com.selvitec.arcana.util.EffectUtil;
import com.selvitec.arcana.util.Utils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/**
 * The circle system: powders turn a blank circle into a spell circle, the last recipe replays from
 * the inventory, a circle on cloth gives its scroll, fae essence draws a circle of the fae, and a
 * scroll casts only for its caster.
 */
class ArcaneCircleTest extends SpellKit {

    @Test
    void threePowdersTurnTheCircleIntoItsSpell() {
        ready();
        BlockPos pos = new BlockPos(1000, 0, 0);
        // Two powders leave a blank circle that counts two catalysts. A third iron completes the
        // iron, quartz, iron recipe and turns the block into the alarm boundary circle, whose
        // block entity still records the player as caster and counts three.
        infuse(pos, false, ModItems.powderedIron.get(), ModItems.powderedQuartz.get());
        assertEquals(2, ((ArcaneCircleTileEntity) level().getBlockEntity(pos)).getNumCatalysts());
        useOn(pos, new ItemStack(ModItems.powderedIron.get()));
        assertSame(ModBlocks.alarmBoundaryArcaneCircle.get(), level().getBlockState(pos).getBlock());
        ArcaneCircleTileEntity te = (ArcaneCircleTileEntity) level().getBlockEntity(pos);
        assertEquals(player().getUUID(), te.getCasterUUID());
        assertEquals(3, te.getNumCatalysts());
    }

    @Test
    void aSpellThatNeedsClothStaysBlankWithoutIt() {
        ready();
        // Three eye powders without cloth leave a plain arcane circle. On cloth, the same recipe
        // gives the fay sight scroll further down.
        BlockPos pos = infuse(new BlockPos(1004, 0, 0), false,
                ModItems.powderedEye.get(), ModItems.powderedEye.get(), ModItems.powderedEye.get());
        assertSame(ModBlocks.arcane_circle.get(), level().getBlockState(pos).getBlock());
    }

    @Test
    void anEmptyHandReplaysTheLastRecipeFromTheInventory() {
        var p = ready();
        // This circle only makes three quartz the player's last recipe.
        infuse(new BlockPos(1008, 0, 0), true,
                ModItems.powderedQuartz.get(), ModItems.powderedQuartz.get(), ModItems.powderedQuartz.get());
        // Slot 20 holds five quartz and slot 21 a spell cloth. Replaying on a circle drawn without
        // cloth uses three quartz, leaving 2, and also takes the cloth, so the circle ends up with
        // cloth.
        p.getInventory().setItem(20, new ItemStack(ModItems.powderedQuartz.get(), 5));
        p.getInventory().setItem(21, new ItemStack(ModBlocks.spellClothBlock.get()));
        BlockPos pos = new BlockPos(1012, 0, 0);
        blankCircle(pos, false);
        useOn(pos, ItemStack.EMPTY);
        assertSame(ModBlocks.summonFamiliarArcaneCircle.get(), level().getBlockState(pos).getBlock());
        assertEquals(2, p.getInventory().getItem(20).getCount());
        assertTrue(p.getInventory().getItem(21).isEmpty(), "the cloth is taken");
        assertTrue(((ArcaneCircleTileEntity) level().getBlockEntity(pos)).hasCloth());
    }

    @Test
    void aCircleOnClothGivesItsScrollBoundToTheCaster() {
        var p = ready();
        BlockPos pos = new BlockPos(1016, 0, 0);
        // scroll() infuses on cloth, clicks with an empty hand and picks up the dropped item. The
        // circle block is gone afterwards.
        ItemStack scroll = scroll(pos, ModItems.powderedEye.get(), ModItems.powderedEye.get(), ModItems.powderedEye.get());
        assertSame(ModItems.faySightEyesScroll.get(), scroll.getItem());
        ScrollArcana arcana = Utils.getScrollArcana(scroll);
        assertEquals(p.getUUID(), arcana.getCasterUUID().orElseThrow());
        assertTrue(level().getBlockState(pos).isAir(), "the circle is used up");
    }

    @Test
    void faeEssenceDrawsACircleOfTheFae() {
        ready();
        BlockPos ground = new BlockPos(1020, -1, 0);
        // The essence is used on the ground at y -1, and the circle appears above it at y 0. It is
        // owned by the fixed fae UUID, not by the player.
        useOn(ground, new ItemStack(ModItems.faeEssence.get()));
        ArcaneCircleTileEntity te = (ArcaneCircleTileEntity) level().getBlockEntity(ground.above());
        assertTrue(te.isFay());
        assertEquals(FaeEssence.faeID, te.getCasterUUID());
    }

    @Test
    void aScrollCastsForItsCasterOnly() {
        var p = ready();
        ItemStack scroll = scroll(new BlockPos(1024, 0, 0),
                ModItems.powderedEye.get(), ModItems.powderedEye.get(), ModItems.powderedEye.get());
        ScrollArcana arcana = Utils.getScrollArcana(scroll);
        // The scroll is bound to a random UUID and written back to the stack. Casting it then
        // leaves the count at 1 and gives no effect.
        arcana.setCasterUUID(UUID.randomUUID());
        Utils.setScrollArcana(scroll, arcana);
        cast(scroll);
        assertEquals(1, scroll.getCount());
        assertFalse(p.hasEffect(ModEffects.FAY_SIGHT_EYES.getDelegate()));

        arcana.setCasterUUID(p.getUUID());
        Utils.setScrollArcana(scroll, arcana);
        // Short of the spell's mana, the caster casts nothing either (regeneration held back).
        Utils.getPlayerArcana(p).setStoredMana(1);
        EffectUtil.buff(p, ModEffects.MANA_TAKEN_COOLDOWN.getDelegate(), false, 1000, false);
        cast(scroll);
        assertEquals(1, scroll.getCount());
        assertFalse(p.hasEffect(ModEffects.FAY_SIGHT_EYES.getDelegate()));

        // With full mana the cast uses up the scroll, costs mana and gives the fay sight effect.
        Utils.getPlayerArcana(p).setStoredMana(100000);
        int before = mana();
        cast(scroll);
        assertTrue(scroll.isEmpty(), "the scroll is used up");
        assertTrue(before > mana(), "the spell costs mana");
        assertTrue(p.hasEffect(ModEffects.FAY_SIGHT_EYES.getDelegate()));
    }
}

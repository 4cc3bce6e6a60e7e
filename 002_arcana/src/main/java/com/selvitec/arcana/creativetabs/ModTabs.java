/*
 * Registers the mod's creative tab and fills it. ARCANA_TAB is registered as "selvitec_tab" with a
 * dagger icon, a hidden title and a translatable title key. registerTabs adds entries in a fixed
 * order, and that order is how they appear in the tab: tools, weapons and crafting items first,
 * then three groups of spell scrolls, then whatever the jousting module adds. Two playwright
 * stacks are prepared with opposite style values before they are added, so the tab offers both
 * variants. registerCreative has an empty body.
 */
package com.selvitec.arcana.creativetabs;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.datacomponents.fiction.FictionArcana;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.event.BuildCreativeModeTabContentsEvent;
import com.selvitec.arcana.platform.registry.DeferredHolder;
import com.selvitec.arcana.platform.registry.DeferredRegister;
import com.selvitec.arcana.platform.registry.RegisterEvent;
import com.selvitec.arcana.util.Utils;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class ModTabs {

    /**
     * Tabs registered here get ids under the "selvitec" namespace.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "selvitec");

    /**
     * Empty body: calling this registers nothing.
     */
    public static void registerCreative(RegisterEvent e)
    {
    }

    /**
     * The builder lambda is deferred, so the dagger item is looked up only when the tab is built.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ARCANA_TAB = TABS.register("selvitec_tab",
            () -> FabricCreativeModeTab.builder()
            .icon(() -> new ItemStack(ModItems.dagger.get()))
            .hideTitle()
            .title(Component.translatable("itemGroup.selvitec.creative"))
            .build());

    /**
     * Each accept call appends one entry, so the order of the calls below is the display order in
     * the tab.
     */
    public static void registerTabs(BuildCreativeModeTabContentsEvent output)
    {
        output.accept(ModItems.guidebook.get());
        output.accept(ModItems.funbook.get());
        output.accept(ModItems.dagger.get());
        output.accept(ModItems.weaponShooterBow.get());
        output.accept(ModItems.kingsbrand.get());
        output.accept(ModItems.usurpers_edge.get());
        output.accept(ModItems.mistmother.get());
        output.accept(ModItems.explosionStaff.get());
        output.accept(ModItems.spatialStaff.get());
        output.accept(ModItems.sageStaff.get());
        output.accept(ModItems.proximityProjectionKeys.get());
        output.accept(ModItems.fogveil.get());
        output.accept(ModItems.pactbreaker.get());
        output.accept(ModItems.matchlock.get());
        // The first playwright gets style 4000 and fame 1, written back with setFictionArcana
        // before the stack is added.
        ItemStack willgold = new ItemStack(ModItems.playwright.get());
        FictionArcana willgoldvalue = Utils.getFictionArcana(willgold);
        willgoldvalue.setStyle(4000);
        willgoldvalue.setFame(1);
        Utils.setFictionArcana(willgold, willgoldvalue);
        output.accept(willgold);
        // The second playwright gets style -4000 and the same fame, so the two tab entries differ
        // only in the sign of their style.
        ItemStack willblack = new ItemStack(ModItems.playwright.get());
        FictionArcana willblackvalue = Utils.getFictionArcana(willblack);
        willblackvalue.setStyle(-4000);
        willblackvalue.setFame(1);
        Utils.setFictionArcana(willblack, willblackvalue);
        output.accept(willblack);
        // Items from here to the murky bucket are placed after both playwrights and before the
        // spell scrolls.
        output.accept(ModItems.replica.get());
        output.accept(ModItems.hoardGateGauntlet.get());
        output.accept(ModItems.scroll_case.get());
        output.accept(ModItems.scrollCaseFirstArt.get());
        output.accept(ModItems.attuner.get());
        output.accept(ModItems.attunedDiamond.get());
        output.accept(ModItems.attunedEmerald.get());
        // Crafting tools and then powdered materials, each as a plain stack with default
        // components.
        output.accept(ModItems.hammer.get());
        output.accept(ModItems.pestle.get());
        output.accept(ModItems.mortar.get());
        output.accept(ModItems.mortarAndPestle.get());
        output.accept(ModItems.powderedDiamond.get());
        output.accept(ModItems.powderedEmerald.get());
        output.accept(ModItems.powderedEnder.get());
        output.accept(ModItems.powderedEye.get());
        output.accept(ModItems.powderedGold.get());
        output.accept(ModItems.powderedIron.get());
        output.accept(ModItems.powderedQuartz.get());
        // Fae and venom items close the non-scroll part of the tab.
        output.accept(ModItems.faeEssence.get());
        output.accept(ModItems.faecake.get());
        output.accept(ModItems.venom.get());
        output.accept(ModItems.murkyBucket.get());

        //spells
        output.accept(ModItems.boundaryDisplacementScroll.get());
        // Boundary scrolls, followed by the other spell scrolls in this group.
        output.accept(ModItems.boundaryAlarmScroll.get());
        output.accept(ModItems.boundaryRaiseEnclosureScroll.get());
        output.accept(ModItems.boundaryTangibleScroll.get());
        output.accept(ModItems.boundaryGravityScroll.get());
        output.accept(ModItems.boundaryDrainLifeScroll.get());
        output.accept(ModItems.weaponShooterScroll.get());
        output.accept(ModItems.projectionScroll.get());
        output.accept(ModItems.innerRealmScroll.get());
        output.accept(ModItems.strengtheningScroll.get());
        output.accept(ModItems.hoardGateScroll.get());
        output.accept(ModItems.proximityProjectionScroll.get());
        output.accept(ModItems.damageExchangeScroll.get());
        output.accept(ModItems.immunityExchangeScroll.get());
        output.accept(ModItems.projectileDisplacementScroll.get());
        output.accept(ModItems.protectiveDisplacementScroll.get());
        output.accept(ModItems.ascensionScroll.get());
        output.accept(ModItems.mentalDisplacementScroll.get());

        //familiar spells
        output.accept(ModItems.bindingEyesScroll.get());
        // Familiar spell scrolls, ending with the butterfly effect and swap scrolls.
        output.accept(ModItems.blackFlameEyesScroll.get());
        output.accept(ModItems.clairvoyanceEyesScroll.get());
        output.accept(ModItems.deathCollectionEyesScroll.get());
        output.accept(ModItems.faySightEyesScroll.get());
        output.accept(ModItems.reversionEyesScroll.get());
        output.accept(ModItems.insightEyesScroll.get());
        output.accept(ModItems.familiarGardenScroll.get());
        output.accept(ModItems.possessEntityScroll.get());
        output.accept(ModItems.recallFamiliarScroll.get());
        output.accept(ModItems.summonFamiliarScroll.get());
        output.accept(ModItems.butterflyEffectScroll.get());
        output.accept(ModItems.swapFamiliarScroll.get());

        //third set
        output.accept(ModItems.spatialDisorientationScroll.get());
        // Third-set scrolls, which close the mod's own entries.
        output.accept(ModItems.sevenfoldBloomScroll.get());
        output.accept(ModItems.damageReplicationScroll.get());
        output.accept(ModItems.explosionStaffScroll.get());
        output.accept(ModItems.borrowedAuthorityScroll.get());
        output.accept(ModItems.chaliceOfDawnScroll.get());
        output.accept(ModItems.retributionScroll.get());
        output.accept(ModItems.presenceConcealmentScroll.get());
        output.accept(ModItems.hexBoltScroll.get());
        output.accept(ModItems.bindingVowScroll.get());
        output.accept(ModItems.lightDownpourScroll.get());
        output.accept(ModItems.probabilityAlterScroll.get());
        output.accept(ModItems.selectiveDisplacementScroll.get());

        // The jousting module adds its own entries last, after every scroll.
        SelvitecArcanaMod.jousting.addToCreativeTab(output);
    }
}

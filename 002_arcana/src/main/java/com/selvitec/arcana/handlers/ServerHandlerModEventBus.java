/*
 * Handles mod-bus lifecycle events, with each method handing one registration step to the mod's
 * registries or static initialisers. The methods share no instance state and do not depend on each
 * other's order. The platform decides when each event fires. The common-setup handler also fills
 * static proxy fields on the main mod class.
 */
package com.selvitec.arcana.handlers;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.capabilities.ModCapabilities;
import com.selvitec.arcana.containers.ScrollCaseItemAccessItemHandler;
import com.selvitec.arcana.creativetabs.ModTabs;
import com.selvitec.arcana.entity.FamiliarEntity;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.fae.FaeEntity;
import com.selvitec.arcana.entity.venom.VenomEntity;
import com.selvitec.arcana.integration.apotheosis.ApotheosisProxy;
import com.selvitec.arcana.integration.gamestages.GameStagesProxy;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.networking.ArcanaPackets;
import com.selvitec.arcana.platform.capabilities.RegisterCapabilitiesEvent;
import com.selvitec.arcana.platform.event.BuildCreativeModeTabContentsEvent;
import com.selvitec.arcana.platform.event.EntityAttributeCreationEvent;
import com.selvitec.arcana.platform.event.FMLCommonSetupEvent;
import com.selvitec.arcana.platform.event.SubscribeEvent;
import com.selvitec.arcana.platform.fml.ModList;
import com.selvitec.arcana.platform.network.RegisterPayloadHandlersEvent;
import com.selvitec.arcana.platform.registry.RegisterEvent;
import com.selvitec.arcana.platform.transfer.access.ItemAccess;
import com.selvitec.arcana.tile.exchange.AlchemicalExchangeArcaneCircleTileEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;

@SuppressWarnings("rawtypes")
public class ServerHandlerModEventBus
{
    @SubscribeEvent
    public void registerPackets(RegisterPayloadHandlersEvent event) {
        ArcanaPackets.register(event);
    }

    @SubscribeEvent
    public void onItemsRegistration(RegisterEvent event)
    {
        // Plain items and the items for blocks are registered through the same item registry
        // helper in one callback, with ModItems going first.
        event.register(Registries.ITEM, h -> {
            ModItems.register(h);
            ModBlocks.registerItemBlocks(h);
        });
    }

    @SubscribeEvent
    public void attachCapabilities(RegisterCapabilitiesEvent event) {
        // Each queried stack gets a new handler that views that stack's CONTAINER data component
        // as 3 slots. The second lambda argument is ignored, and the capability is attached only
        // to the two scroll case items listed.
        event.registerItem(ModCapabilities.SCROLL_CASE, (itemStack, void_) -> { return
            new ScrollCaseItemAccessItemHandler(ItemAccess.forStack(itemStack), DataComponents.CONTAINER, 3);
        }, ModItems.scroll_case.get(), ModItems.scrollCaseFirstArt.get());

    }

    @SubscribeEvent
    public void onTabsAdd(BuildCreativeModeTabContentsEvent event) {

        // The event fires once per creative tab, so this early return keeps every entry below out
        // of all tabs except the arcana tab.
        if(event.getTab() != ModTabs.ARCANA_TAB.value()) return;

        // Entries appear in the order they are accepted, so whatever ModTabs adds comes before the
        // block items that follow.
        ModTabs.registerTabs(event);

        event.accept(ModBlocks.fogProjectorBlockItem); //add block to tab
        event.accept(ModBlocks.arcaneCircleProjectorBlockItem);
        event.accept(ModBlocks.arcaneCircleBlockItem);
        event.accept(ModBlocks.spellClothBlockItem);


        event.accept(ModBlocks.manaCircuitBlockItem);
        event.accept(ModBlocks.manaCircuitMagitechBlockItem);
    }

    @SubscribeEvent
    public void commonStartup(FMLCommonSetupEvent event) {
        // Static recipe and exchange tables are set up during common setup, before gameplay can
        // use them.
        ArcaneCircleRecipeRegistrar.init();
        AlchemicalExchangeArcaneCircleTileEntity.init();

        // The gamestages proxy is always created. The apotheosis field is assigned on both
        // branches, so it is non-null once setup has run.
        SelvitecArcanaMod.gamestages = new GameStagesProxy();
        if(ModList.get().isLoaded("apotheosis"))
            SelvitecArcanaMod.apotheosis = new ApotheosisProxy();
        else
            SelvitecArcanaMod.apotheosis = new ApotheosisProxy();
    }

    @SubscribeEvent
    public void entityAttributes(EntityAttributeCreationEvent event) {
        // Each custom living entity gets its attribute set built from its class's own
        // registerAttributes builder.
        event.put(ModEntities.FAE.get(), FaeEntity.registerAttributes().build());
        event.put(ModEntities.FAMILIAR.get(), FamiliarEntity.registerAttributes().build());
        event.put(ModEntities.VENOM.get(), VenomEntity.registerAttributes().build());

    }

}

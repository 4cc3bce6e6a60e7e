/*
 * Sets up the mod when it is constructed with its container and mod event bus. The constructor
 * stores the bus statically and loads the server and client config specs from one JSON file in the
 * loader's config directory. It then sends MTConfig a Loading event for each spec, picks a client
 * or common proxy by physical side, and attaches the deferred registers and event handlers to the
 * buses. It checks for the iris mod and calls proxy.init last, after everything else is in place.
 */
package com.selvitec.arcana;

import com.selvitec.arcana.advancements.ModTriggers;
import com.selvitec.arcana.block.ModBlocks;
import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.containers.ModContainers;
import com.selvitec.arcana.creativetabs.ModTabs;
import com.selvitec.arcana.dataattachments.DataAttachments;
import com.selvitec.arcana.datacomponents.DataComponents;
import com.selvitec.arcana.entity.ModEntities;
import com.selvitec.arcana.entity.ModEntityDataSerializers;
import com.selvitec.arcana.fluids.ModFluids;
import com.selvitec.arcana.handlers.ServerHandler;
import com.selvitec.arcana.handlers.ServerHandlerModEventBus;
import com.selvitec.arcana.integration.apotheosis.ApotheosisProxy;
import com.selvitec.arcana.integration.gamestages.GameStagesProxy;
import com.selvitec.arcana.integration.jousting.JoustingProxy;
import com.selvitec.arcana.item.ModItems;
import com.selvitec.arcana.platform.config.ArcanaConfigFile;
import com.selvitec.arcana.platform.config.ModConfig;
import com.selvitec.arcana.platform.event.Dist;
import com.selvitec.arcana.platform.event.IEventBus;
import com.selvitec.arcana.platform.event.ModConfigEvent;
import com.selvitec.arcana.platform.event.NeoForge;
import com.selvitec.arcana.platform.fml.FMLEnvironment;
import com.selvitec.arcana.platform.fml.ModContainer;
import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.proxy.ClientProxy;
import com.selvitec.arcana.proxy.CommonProxy;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.sounds.ModSounds;
import com.selvitec.arcana.tickets.ModTickets;
import com.selvitec.arcana.tile.ModTileEntities;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SelvitecArcanaMod {
    public static final String modId = "selvitec";
    public static final String name = "";

    /**
     * Null until the constructor runs. After that it is a ClientProxy on the client distribution
     * and a CommonProxy otherwise.
     */
    public static CommonProxy proxy;
    public static JoustingProxy jousting = new JoustingProxy();
    public static GameStagesProxy gamestages = new GameStagesProxy();
    public static ApotheosisProxy apotheosis = new ApotheosisProxy();
    /**
     * Assigned as the constructor's first step, so other code can reach the mod bus statically
     * from then on.
     */
    public static IEventBus MOD_EVENT_BUS;
    public static boolean optifine = false;
    /**
     * Set near the end of the constructor, and true only when a mod with id iris is loaded.
     */
    public static boolean shaders_on = false;

    public static final Logger logger = LogManager.getLogger(modId);

    public SelvitecArcanaMod(ModContainer modContainer, IEventBus modEventBus) {
        MOD_EVENT_BUS = modEventBus;

        // Both specs are read from the same selvitec-arcana.json file. This happens before the
        // Loading events and before all registration below.
        ArcanaConfigFile.load(FabricLoader.getInstance().getConfigDir().resolve("selvitec-arcana.json"),
                MTConfig.SERVER_SPEC, MTConfig.CLIENT_SPEC);
        // Each spec is wrapped in a ModConfig, and its Loading event is passed straight to
        // MTConfig, server spec first and then client.
        MTConfig.onModConfigEvent(new ModConfigEvent.Loading(new ModConfig(MTConfig.SERVER_SPEC)));
        MTConfig.onModConfigEvent(new ModConfigEvent.Loading(new ModConfig(MTConfig.CLIENT_SPEC)));
        // The choice is made by distribution, so a client build always gets ClientProxy, even when
        // it hosts its own world.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            proxy = new ClientProxy(modContainer);
        } else {
            proxy = new CommonProxy(modContainer);
        }

        // DataAttachments and ModItems get an init call first. ModItems.ITEMS itself is attached
        // to the bus further down.
        DataAttachments.init();
        ModItems.init();
        // Each deferred register is bound to the mod bus here, so its entries are registered when
        // that bus fires.
        ModSounds.SOUNDS.register(modEventBus);
        DataComponents.REGISTRAR.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModParticles.PARTICLES.register(modEventBus);
        ModEntityDataSerializers.SERIALIZERS.register(modEventBus);
        ModFluids.FLUIDS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModTileEntities.BLOCK_ENTITIES.register(modEventBus);
        ModContainers.CONTAINERS.register(modEventBus);
        ModTriggers.TRIGGERS.register(modEventBus);
        ModTickets.TICKET_TYPES.register(modEventBus);
        ArcanaRecipes.RECIPE_SERIALIZERS.register(modEventBus);
        ModTabs.TABS.register(modEventBus);
        // Two separate handler instances are used: ServerHandlerModEventBus listens on the mod bus
        // and ServerHandler on NeoForge.EVENT_BUS.
        modEventBus.register(new ServerHandlerModEventBus());
        NeoForge.EVENT_BUS.register(new ServerHandler());
        shaders_on = FabricLoader.getInstance().isModLoaded("iris");
        // Runs last, after every register and handler is attached and shaders_on is set.
        proxy.init();
    }
}

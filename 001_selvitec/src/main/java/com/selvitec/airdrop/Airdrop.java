package com.selvitec.airdrop;

import com.selvitec.registry.SelvitecItems;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTabs;

/** Supply airdrops: the falling crate, the supply crate block, the flare launchers, and their server hooks. */
public final class Airdrop {
    private Airdrop() {}

    /**
     * Entity types, blocks and items register first; the tab listeners and hooks below use their
     * static fields.
     */
    public static void init() {
        AirdropEntities.init();
        SupplyCrateBlocks.init();
        FlareLauncherItems.init();
        KeypadNetwork.register();

        // The launchers go into both the vanilla tools tab and the mod's tab. The crate item goes
        // only into the mod's tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
                .register(out -> {
                    out.accept(FlareLauncherItems.TIER_1);
                    out.accept(FlareLauncherItems.TIER_2);
                    out.accept(FlareLauncherItems.TIER_3);
                });
        CreativeModeTabEvents.modifyOutputEvent(SelvitecItems.TAB)
                .register(out -> {
                    out.accept(FlareLauncherItems.TIER_1);
                    out.accept(FlareLauncherItems.TIER_2);
                    out.accept(FlareLauncherItems.TIER_3);
                    out.accept(SupplyCrateBlocks.SUPPLY_CRATE_ITEM);
                });

        // Release every chunk ticket a leaving world still holds, so the ledger never drifts
        // from the world's forced chunks.
        ServerLevelEvents.UNLOAD.register((server, world) -> SupplyDropTickets.releaseAll(world));
        // Also releases tickets in every level at server stop, not only in levels that unload.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            for (ServerLevel world : server.getAllLevels()) SupplyDropTickets.releaseAll(world);
        });

        // Scheduled world drops are checked per world at the end of each level tick.
        ServerTickEvents.END_LEVEL_TICK.register(WorldDrops::onWorldTick);

        // Registered with no environment filter, so the commands exist on every server type.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                SupplyDropCommands.register(dispatcher));
    }
}

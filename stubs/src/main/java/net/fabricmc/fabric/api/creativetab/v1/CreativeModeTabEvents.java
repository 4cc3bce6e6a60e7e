// Stand-in for Fabric's CreativeModeTabEvents: mods add items to a tab (by key) or to every tab, after the tab's own items.
package net.fabricmc.fabric.api.creativetab.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

import java.util.HashMap;
import java.util.Map;

public final class CreativeModeTabEvents {
    private CreativeModeTabEvents() {
    }

    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> BY_TAB = new HashMap<>();

    public static final Event<ModifyOutputAll> MODIFY_OUTPUT_ALL = EventFactory.createArrayBacked(ModifyOutputAll.class,
            ls -> (tab, output) -> { for (ModifyOutputAll l : ls) l.modifyOutput(tab, output); });

    /** The event of one tab, made the first time it is asked for. */
    public static synchronized Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
        return BY_TAB.computeIfAbsent(tab, k -> EventFactory.createArrayBacked(ModifyOutput.class,
                ls -> output -> { for (ModifyOutput l : ls) l.modifyOutput(output); }));
    }

    @FunctionalInterface
    public interface ModifyOutput {
        void modifyOutput(FabricCreativeModeTabOutput output);
    }

    @FunctionalInterface
    public interface ModifyOutputAll {
        void modifyOutput(CreativeModeTab tab, FabricCreativeModeTabOutput output);
    }
}

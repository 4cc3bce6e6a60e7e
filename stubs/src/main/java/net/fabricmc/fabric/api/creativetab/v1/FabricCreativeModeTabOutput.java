// Stand-in for Fabric's FabricCreativeModeTabOutput: a tab's item output as mods add to it, with the tab's display context.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class FabricCreativeModeTabOutput implements CreativeModeTab.Output {
    private final CreativeModeTab.ItemDisplayParameters context;
    private final CreativeModeTab.Output parent;

    public FabricCreativeModeTabOutput(CreativeModeTab.ItemDisplayParameters context, CreativeModeTab.Output parent) {
        this.context = context;
        this.parent = parent;
    }

    public CreativeModeTab.ItemDisplayParameters getContext() {
        return context;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        parent.accept(stack, visibility);
    }
}

/*
 * Wraps the creative tab output Fabric supplies for one tab, and is posted on the mod bus so
 * listeners add stacks through it as a CreativeModeTab.Output. Every accept is forwarded unchanged
 * to the wrapped output. The tab, its display parameters and its registries are derived on demand
 * from the key and from the wrapped output.
 */
package com.selvitec.arcana.platform.event;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.Output output;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.Output output) {
        this.tabKey = tabKey;
        this.output = output;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return tabKey; }

    public CreativeModeTab getTab() {
        // Looks the tab up from the stored key on each call rather than holding the instance.
        return BuiltInRegistries.CREATIVE_MODE_TAB.getValue(tabKey);
    }

    /** The display parameters from Fabric's output, or null if unavailable. */
    public CreativeModeTab.ItemDisplayParameters getParameters() {
        // Only a Fabric output exposes a context, so any other Output yields null, and
        // getRegistries passes that null on.
        return output instanceof FabricCreativeModeTabOutput fabric ? fabric.getContext() : null;
    }

    /** Registries from the display parameters, or null if unavailable. */
    public HolderLookup.Provider getRegistries() {
        CreativeModeTab.ItemDisplayParameters params = getParameters();
        return params == null ? null : params.holders();
    }

    @Override
    public void accept(ItemStack itemStack, CreativeModeTab.TabVisibility tabVisibility) {
        output.accept(itemStack, tabVisibility);
    }

    @Override
    public void accept(ItemLike itemLike, CreativeModeTab.TabVisibility tabVisibility) {
        output.accept(itemLike, tabVisibility);
    }

    /**
     * Placement relative to another stack is not supported; the stack is simply appended.
     */
    public void insertAfter(ItemStack ignored, ItemStack itemStack, CreativeModeTab.TabVisibility tabVisibility) {
        output.accept(itemStack, tabVisibility);
    }

    /**
     * As in insertAfter, the anchor stack is ignored and the new stack is appended at the end.
     */
    public void insertBefore(ItemStack ignored, ItemStack itemStack, CreativeModeTab.TabVisibility tabVisibility) {
        output.accept(itemStack, tabVisibility);
    }
}

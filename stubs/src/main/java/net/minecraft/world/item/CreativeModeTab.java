// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab, its title, icon and item list.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    public CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        return iconGenerator.get();
    }

    /** The tab's items, in the order its generator gives them. */
    public Collection<ItemStack> getDisplayItems() {
        List<ItemStack> items = new ArrayList<>();
        ItemDisplayParameters parameters = new ItemDisplayParameters(false);
        var output = new net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput(parameters,
                (stack, visibility) -> items.add(stack));
        displayItemsGenerator.accept(parameters, output);
        // Then what mods add, as Fabric lets them: to this tab by its key, then to every tab.
        net.minecraft.core.registries.BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(this).ifPresent(key ->
                net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(output));
        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents.MODIFY_OUTPUT_ALL.invoker().modifyOutput(this, output);
        return items;
    }

    /** The features on, whether a tab is shown with operator items, and the registries its items are read with. */
    public record ItemDisplayParameters(net.minecraft.world.flag.FeatureFlagSet enabledFeatures, boolean hasPermissions,
                                        net.minecraft.core.HolderLookup.Provider holders) {
        /** The vanilla features and the built-in registries. */
        public ItemDisplayParameters(boolean hasPermissions) {
            this(net.minecraft.world.flag.FeatureFlags.VANILLA_SET, hasPermissions, net.minecraft.core.RegistryAccess.EMPTY);
        }
    }

    /** Where a tab's items go, in the tab or the search list. */
    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY
    }

    /** Takes the items of a tab. */
    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack, TabVisibility visibility);

        default void accept(ItemStack stack) {
            accept(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item) {
            accept(new ItemStack(item), TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void accept(ItemLike item, TabVisibility visibility) {
            accept(new ItemStack(item), visibility);
        }

        default void acceptAll(Collection<ItemStack> stacks) {
            stacks.forEach(this::accept);
        }
    }

    /** Lists a tab's items. */
    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }
}

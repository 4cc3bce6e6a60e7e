// Stand-in for Fabric's FabricCreativeModeTab: builds a mod's creative tab.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import java.util.function.Supplier;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Collects a tab's title, icon and items. */
    public static final class Builder {
        private Component title = Component.empty();
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private CreativeModeTab.DisplayItemsGenerator items = (params, output) -> { };

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder displayItems(CreativeModeTab.DisplayItemsGenerator items) {
            this.items = items;
            return this;
        }

        /** The creative screen shows no title over this tab's items. */
        public Builder hideTitle() {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(title, icon, items);
        }
    }
}

// Stand-in for Minecraft's LoomMenu: a banner, a dye and an optional pattern item; the chosen pattern is added to the banner.
package net.minecraft.world.inventory;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BannerPatterns;

import java.util.List;

public class LoomMenu extends ItemCombinerMenu {
    private int selected = -1;

    public LoomMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public LoomMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.LOOM, containerId, inventory, access, 3);
    }

    /** The patterns a banner and dye can take: every pattern the loom knows. */
    public List<Holder<BannerPattern>> getSelectablePatterns() {
        return inputSlots.getItem(0).isEmpty() || inputSlots.getItem(1).isEmpty() ? List.of() : BannerPatterns.all();
    }

    public int getSelectedBannerPatternIndex() {
        return selected;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= getSelectablePatterns().size()) return false;
        selected = id;
        createResult();
        return true;
    }

    @Override
    public void slotsChanged(Container container) {
        if (container != inputSlots) return;
        if (selected >= getSelectablePatterns().size()) selected = -1;
        createResult();
    }

    /** The banner with the chosen pattern added on top in the dye's colour. */
    @Override
    public void createResult() {
        ItemStack banner = inputSlots.getItem(0), dye = inputSlots.getItem(1);
        List<Holder<BannerPattern>> patterns = getSelectablePatterns();
        if (selected < 0 || selected >= patterns.size() || !dye.has(DataComponents.DYE)) {
            resultSlots.setItem(0, ItemStack.EMPTY);
            return;
        }
        ItemStack result = banner.copyWithCount(1);
        BannerPatternLayers layers = result.getOrDefault(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY);
        result.set(DataComponents.BANNER_PATTERNS, layers.with(patterns.get(selected), dye.get(DataComponents.DYE)));
        resultSlots.setItem(0, result);
    }

    /** The banner and one dye are used; the pattern item stays. */
    @Override
    protected void takeResult(Player taker, ItemStack stack) {
        inputSlots.removeItem(0, 1);
        inputSlots.removeItem(1, 1);
    }
}

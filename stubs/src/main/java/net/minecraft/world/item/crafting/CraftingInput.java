// Stand-in for Minecraft's CraftingInput: a crafting grid trimmed to the rows and columns that hold items.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's input also counts its non-empty items and keeps their stacked contents; this stub
 * keeps only the trimmed grid and its size.
 */
public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());
    private final int width, height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /** Where the trimmed input sat in the grid it came from. */
    public record Positioned(CraftingInput input, int left, int top) {
        public static final Positioned EMPTY = new Positioned(CraftingInput.EMPTY, 0, 0);
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return ofPositioned(width, height, items).input();
    }

    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                if (items.get(col + row * width).isEmpty()) continue;
                left = Math.min(left, col);
                right = Math.max(right, col);
                top = Math.min(top, row);
                bottom = Math.max(bottom, row);
            }
        }
        if (right < 0) return Positioned.EMPTY;
        int w = right - left + 1, h = bottom - top + 1;
        List<ItemStack> trimmed = new ArrayList<>(w * h);
        for (int row = top; row <= bottom; row++) {
            for (int col = left; col <= right; col++) trimmed.add(items.get(col + row * width));
        }
        return new Positioned(new CraftingInput(w, h, trimmed), left, top);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int col, int row) {
        return items.get(col + row * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    @Override
    public boolean isEmpty() {
        return width == 0 || RecipeInput.super.isEmpty();
    }
}

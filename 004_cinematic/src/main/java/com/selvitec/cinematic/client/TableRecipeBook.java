/*
 * A left-side recipe panel for the crafting table, with a closed tab state. refresh rebuilds the
 * list of craftable entries every fifth tick and whenever the book opens or the search changes.
 * plan fits each recipe onto the 3 by 3 grid as the player sees it, reusing matching items already
 * on the grid. Missing items come from the held stack first and then from inventory slots, while
 * counting how many each source has already promised. Clicking an entry either crafts at once or
 * hands the planned moves to the station. render records the hovered entry, which renderWorld then
 * draws as faint items on the empty cells it would fill.
 */
package com.selvitec.cinematic.client;

import com.selvitec.cinematic.table.TableGrid;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The table's recipe book: a panel at the left listing what can be made from the inventory and
 * the grid, with a search line. Choosing a recipe has the arm lay it out, one item per cell.
 */
final class TableRecipeBook {
    /**
     * Panel width, the grid of 5 by 6 cells of 22 units, and TOP, the header height above the
     * grid. This makes the panel 34 + 132 + 8 = 174 units tall.
     */
    private static final int W = 124, COLUMNS = 5, ROWS = 6, CELL = 22, TOP = 34;
    private static final int TAB_W = 22, TAB_H = 22;

    /** A recipe that can be laid out now: its result and the moves that lay it, plus the cells it fills. */
    record Entry(RecipeHolder<CraftingRecipe> recipe, ItemStack result, List<int[]> moves, ItemStack[] cells) {}

    private final TableStation station;
    /**
     * Rebuilt from scratch by refresh. The search is capped at 32 characters, scroll counts whole
     * rows, and hover is the entry index under the mouse or -1.
     */
    private final List<Entry> entries = new ArrayList<>();
    private boolean open;
    private String search = "";
    private int scroll, hover = -1, ticks;
    private double shown;

    TableRecipeBook(TableStation station) {
        this.station = station;
    }

    private static int left() { return 8; }
    /**
     * The panel's top sits at 16% of the GUI-scaled screen height.
     */
    private static int top() { return (int) (Minecraft.getInstance().getWindow().getGuiScaledHeight() * 0.16); }
    private static int height() { return TOP + ROWS * CELL + 8; }

    /** Every few ticks the list is planned again from the inventory and the grid. */
    void tick() {
        // Refreshes on the first tick and on every fifth tick after it.
        if (ticks++ % 5 == 0) refresh();
    }

    private void refresh() {
        // Cleared before the level check, so with no level or player the book is empty.
        entries.clear();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Search is a case-insensitive substring match on the result's display name.
        String wanted = search.toLowerCase(Locale.ROOT);
        for (RecipeHolder<CraftingRecipe> holder : ClientRecipes.all()) {
            ItemStack[] cells = new ItemStack[9];
            List<int[]> moves = plan(holder.value(), mc.player, cells);
            if (moves == null) continue;
            List<ItemStack> view = new ArrayList<>(9);
            // The assembly input is built in the player's row and column order from the
            // world-ordered cells.
            for (int row = 0; row < 3; row++) for (int col = 0; col < 3; col++) view.add(cells[TableGrid.worldIndex(station.side, row, col)]);
            ItemStack result = holder.value().assemble(CraftingInput.of(3, 3, view));
            // An empty search keeps every recipe whose result is not empty.
            if (result.isEmpty() || !wanted.isEmpty() && !result.getHoverName().getString().toLowerCase(Locale.ROOT).contains(wanted)) continue;
            entries.add(new Entry(holder, result, moves, cells));
        }
        // Keeps scroll valid as the list changes; for example, 37 entries make 8 rows, so scroll
        // can reach at most 8 - 6 = 2.
        scroll = Mth.clamp(scroll, 0, Math.max(0, (entries.size() + COLUMNS - 1) / COLUMNS - ROWS));
    }

    /**
     * The moves that lay a recipe out on the grid as the player sees it, filling {@code cells}
     * (world order) with one item each; null when the grid holds something else in a needed cell or
     * the inventory lacks an ingredient.
     */
    private @Nullable List<int[]> plan(CraftingRecipe recipe, LocalPlayer player, ItemStack[] cells) {
        // Ingredients for the nine cells in player row-major order; empty means the cell must stay
        // empty.
        List<Optional<Ingredient>> view = new ArrayList<>(9);
        if (recipe instanceof ShapedRecipe shaped) {
            // Shaped recipes wider or taller than 3 are rejected, and smaller ones sit in the
            // top-left corner; a 2 by 2 fills view indices 0, 1, 3 and 4.
            if (shaped.getWidth() > 3 || shaped.getHeight() > 3) return null;
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    view.add(row < shaped.getHeight() && col < shaped.getWidth()
                            ? shaped.getIngredients().get(row * shaped.getWidth() + col) : Optional.empty());
                }
            }
        } else {
            // Shapeless ingredients take the first cells in order.
            List<Ingredient> loose = recipe.placementInfo().ingredients();
            if (loose.isEmpty() || loose.size() > 9) return null;
            for (int i = 0; i < 9; i++) view.add(i < loose.size() ? Optional.of(loose.get(i)) : Optional.empty());
        }
        ClientTables.Entry grid = ClientTables.get(station.pos);
        Arrays.fill(cells, ItemStack.EMPTY);
        // Items already promised per inventory slot, so a stack of two is never used for three
        // cells.
        int[] used = new int[player.getInventory().getContainerSize()];
        int carriedUsed = 0;
        List<int[]> moves = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // View index i is player row i / 3 and column i % 3, turned into a world cell for the
            // table's side.
            int cell = TableGrid.worldIndex(station.side, i / 3, i % 3);
            ItemStack there = grid == null ? ItemStack.EMPTY : grid.items[cell];
            if (view.get(i).isEmpty()) {
                // An item on a cell the recipe leaves empty blocks the recipe rather than being
                // moved.
                if (!there.isEmpty()) return null;
                continue;
            }
            Ingredient ingredient = view.get(i).get();
            if (!there.isEmpty()) {
                // A matching item already in place is reused, needs no move, and is shown as one
                // item.
                if (!ingredient.test(there)) return null;
                cells[cell] = there.copyWithCount(1);
                continue;
            }
            ItemStack carried = player.containerMenu.getCarried();
            // The held stack is used before any inventory slot. Its moves use source -1.
            if (ingredient.test(carried) && carried.getCount() > carriedUsed) {
                carriedUsed++;
                cells[cell] = carried.copyWithCount(1);
                moves.add(new int[]{cell, -1});
                continue;
            }
            int source = -1;
            // Takes the first slot that matches and still has an unpromised item.
            for (int slot = 0; slot < used.length && source < 0; slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (ingredient.test(stack) && stack.getCount() > used[slot]) source = slot;
            }
            if (source < 0) return null;
            used[source]++;
            cells[cell] = player.getInventory().getItem(source).copyWithCount(1);
            moves.add(new int[]{cell, source});
        }
        // An empty list means the grid already holds the whole recipe.
        return moves;
    }

    boolean over(double x, double y) {
        // When closed, only the tab square counts as the book.
        return open ? x >= left() && x < left() + W && y >= top() && y < top() + height()
                : x >= left() && x < left() + TAB_W && y >= top() && y < top() + TAB_H;
    }

    /** The entry under a point of the panel, -1 for none. */
    private int entryAt(double x, double y) {
        if (!open) return -1;
        // Floor rather than truncation, so a point just left of or above the grid becomes -1 and
        // is rejected; for example, (2 - 6) / 22 floors to -1 instead of 0.
        int col = (int) Math.floor((x - left() - 6) / CELL), row = (int) Math.floor((y - top() - TOP) / CELL);
        if (col < 0 || col >= COLUMNS || row < 0 || row >= ROWS) return -1;
        // Rows scrolled off the top are skipped by adding scroll before indexing.
        int index = (row + scroll) * COLUMNS + col;
        return index < entries.size() ? index : -1;
    }

    boolean click(double x, double y, int button) {
        if (!over(x, y)) return false;
        // When closed, any click on the tab opens the book. When open, the same top-left square
        // closes it, and both rebuild the list.
        if (!open || y < top() + TAB_H && x < left() + TAB_W) {
            open = !open;
            refresh();
            return true;
        }
        int index = entryAt(x, y);
        // Only the left button acts, and not while the station is busy; the click is still
        // consumed.
        if (index >= 0 && button == 0 && !station.busy()) {
            Entry entry = entries.get(index);
            // With nothing to move, the recipe is already on the grid and is crafted directly.
            if (entry.moves().isEmpty()) station.craft(false);
            else station.layOut(entry.moves());
        }
        return true;
    }

    boolean scroll(double x, double y, double delta) {
        if (!open || !over(x, y)) return false;
        int rows = (entries.size() + COLUMNS - 1) / COLUMNS;
        // A positive delta scrolls up one row, whatever its size.
        scroll = Mth.clamp(scroll - (int) Math.signum(delta), 0, Math.max(0, rows - ROWS));
        return true;
    }

    /** Typing over the open book searches it. */
    boolean charTyped(char c, int code) {
        double[] mouse = Picking.mouseGui();
        // Typing counts only with the mouse over the open book. Control characters and input past
        // 32 characters fall through to other handlers.
        if (!open || !over(mouse[0], mouse[1]) || Character.isISOControl(c) || search.length() >= 32) return false;
        search += c;
        refresh();
        return true;
    }

    /** Backspace shortens the search while the cursor is over the open book. */
    boolean keyPressed(int key, int scan, int mods) {
        double[] mouse = Picking.mouseGui();
        // Declining here lets the key reach other handlers when the book is closed, not hovered or
        // already empty.
        if (!open || !over(mouse[0], mouse[1]) || key != 259 || search.isEmpty()) return false;
        search = search.substring(0, search.length() - 1);
        refresh();
        return true;
    }

    void fold() {
        open = false;
    }

    void render(GuiGraphicsExtractor g, Font font, float alpha) {
        double[] mouse = Picking.mouseGui();
        shown = Anim.approach(shown, open ? 1 : 0, 14, Scene.frameDt);
        // Hover is set while drawing the panel, so renderWorld and click targets follow the latest
        // rendered frame.
        hover = entryAt(mouse[0], mouse[1]);
        int a = Math.round(alpha * 255);
        int x = left(), y = top();
        if (!open) {
            // Colours put the scaled alpha in the top byte over a fixed RGB.
            g.fill(x, y, x + TAB_W, y + TAB_H, (int) (a * 0.6) << 24 | 0x0C1013);
            g.item(new ItemStack(net.minecraft.world.item.Items.KNOWLEDGE_BOOK), x + 3, y + 3);
            return;
        }
        g.fill(x, y, x + W, y + height(), (int) (a * 0.78) << 24 | 0x0C1013);
        g.text(font, Component.translatable("selvitec.cinematic.recipe_book.title"), x + 6, y + 6, a << 24 | 0xF2EAD8, false);
        g.text(font, search.isEmpty() ? Component.translatable("selvitec.cinematic.recipe_book.search") : Component.literal(search),
                x + 6, y + 19, (search.isEmpty() ? (a / 2) : a) << 24 | 0x67D3E7, false);
        for (int i = 0; i < COLUMNS * ROWS; i++) {
            int index = scroll * COLUMNS + i;
            if (index >= entries.size()) break;
            int cx = x + 6 + (i % COLUMNS) * CELL, cy = y + TOP + (i / COLUMNS) * CELL;
            if (index == hover) g.fill(cx, cy, cx + CELL - 2, cy + CELL - 2, (int) (a * 0.3) << 24 | 0x67D3E7);
            g.item(entries.get(index).result(), cx + 2, cy + 2);
        }
    }

    /** The hovered recipe, faint on the cells it would fill. */
    void renderWorld(PoseStack pose, MultiBufferSource buffers, Vec3 camera, int light) {
        if (!open || hover < 0 || hover >= entries.size() || station.busy()) return;
        ClientTables.Entry grid = ClientTables.get(station.pos);
        ItemStack[] cells = entries.get(hover).cells();
        for (int cell = 0; cell < 9; cell++) {
            // Cells that already hold an item are skipped, since that real item is drawn there
            // anyway.
            if (cells[cell].isEmpty() || grid != null && !grid.items[cell].isEmpty()) continue;
            // The planned items are drawn at 0.35 opacity to show them as a preview.
            TableLayouts.current().renderItem(pose, buffers, camera, cells[cell], station.cellPoint(cell), station.side,
                    61L + cell, 1f, 6f, light, 0.35f, true);
        }
    }

    @Nullable List<Component> tooltip(double x, double y) {
        if (!open && over(x, y)) return List.of(Component.translatable("selvitec.cinematic.recipe_book.open"));
        int index = entryAt(x, y);
        if (index < 0) return null;
        // The result's normal item tooltip plus one grey line about laying the recipe out.
        List<Component> lines = new ArrayList<>(Screen.getTooltipFromItem(Minecraft.getInstance(), entries.get(index).result()));
        lines.add(Component.translatable("selvitec.cinematic.recipe_book.lay").withStyle(ChatFormatting.GRAY));
        return lines;
    }
}

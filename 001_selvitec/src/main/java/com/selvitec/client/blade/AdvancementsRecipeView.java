package com.selvitec.client.blade;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.blade.recipe.RecipeViewData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;

/**
 * Shows the recipe behind a clicked advancement as a container grid drawn over the advancements
 * screen. Left-click on an advancement selects it, right-click clears the grid.
 */
public final class AdvancementsRecipeView {
    private AdvancementsRecipeView() {}

    // Container texture size and the part of it that is drawn.
    private static final int WIDTH = 176;
    private static final int HEIGHT = 166;
    /**
     * Only CLIP rows are drawn. The top CLIP - BOTTOM rows come from the sheet top, and the last
     * BOTTOM rows of the HEIGHT texture close the edge. For example, rows 0..79 are drawn, then
     * rows 161..165.
     */
    private static final int CLIP = 85;
    private static final int BOTTOM = 5;

    private static final int PAD = 5;
    private static final int SLOT = 16;

    // Advancements window and its inner tree area.
    private static final int WINDOW_W = 252;
    private static final int WINDOW_H = 140;
    private static final int INSIDE_X = 9;
    private static final int INSIDE_Y = 18;
    private static final int INSIDE_W = 234;
    private static final int INSIDE_H = 113;

    /**
     * Each alternative in a slot stays visible for 30 ticks, which is 1.5 seconds at 20 ticks per
     * second.
     */
    private static final float CYCLE_TICKS = 30.0F;
    /**
     * UVs are computed against a 256x256 sheet, whatever the drawn size.
     */
    private static final int SHEET = 256;

    /**
     * The leading slash resolves the recipe JSON from the classpath root, that is, from the mod's
     * own resources.
     */
    private static final RecipeViewData.RecipeSource SOURCE =
            (namespace, path) -> SelvitecMaxMod.class
                    .getResourceAsStream("/data/" + namespace + "/recipe/" + path + ".json");

    /**
     * Misses are stored as Optional.empty(), so a recipe-less advancement is parsed once. This map
     * is never cleared, not even by clear().
     */
    private static final Map<String, Optional<RecipeViewData.View>> VIEWS = new HashMap<>();
    private static RecipeViewData.View current;
    private static String currentRecipe;
    private static List<List<ItemStack>> slots = List.of();

    /** Drops the open grid on disconnect so it doesn't persist into the next session. */
    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((listener, minecraft) -> clear());
    }

    /**
     * Right-click clears the grid. Any other button hit-tests the advancement widgets inside the
     * tree area and selects the one under the mouse; clicks outside the tree area are ignored.
     */
    public static void onClick(int screenWidth, int screenHeight, double mouseX, double mouseY, int button,
            Collection<AdvancementWidget> widgets, double scrollX, double scrollY) {
        // Button 1 is the right mouse button.
        if (button == 1) {
            clear();
        } else {
            int offsetX = (screenWidth - WINDOW_W) / 2;
            int offsetY = (screenHeight - WINDOW_H) / 2;
            // For example, a screen 400 wide gives offsetX 74, and mouseX 100 then gives localX
            // 17.
            int localX = (int) (mouseX - offsetX - INSIDE_X);
            int localY = (int) (mouseY - offsetY - INSIDE_Y);
            // Strict bounds, so clicks exactly on the tree area's edge are ignored.
            if (localX > 0 && localX < INSIDE_W && localY > 0 && localY < INSIDE_H) {
                // Scroll is floored to the ints the widget hit-test takes.
                int sx = (int) Math.floor(scrollX);
                int sy = (int) Math.floor(scrollY);
                for (AdvancementWidget widget : widgets) {
                    if (widget.isMouseOver(sx, sy, localX, localY)) {
                        // The first widget under the mouse wins.
                        select(widget.getAdvancement().id().toString());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Opens the recipe view for {@code advancementId} if it has one; otherwise, or when that
     * recipe is already shown, nothing changes.
     */
    static void select(String advancementId) {
        // If forAdvancement throws, nothing is stored and the exception propagates, so the next
        // click retries.
        Optional<RecipeViewData.View> found = VIEWS.computeIfAbsent(advancementId,
                id -> RecipeViewData.forAdvancement(id, SOURCE));
        if (found.isEmpty()) {
            return;
        }
        RecipeViewData.View view = found.get();
        // Two advancements sharing a recipe keep the first view and its container.
        if (view.recipeId().equals(currentRecipe)) {
            return;
        }
        current = view;
        currentRecipe = view.recipeId();
        slots = resolve(view);
    }

    /** Closes the recipe view. */
    static void clear() {
        current = null;
        currentRecipe = null;
        slots = List.of();
    }

    /**
     * Draws the open grid: the top part of the vanilla container texture plus its bottom edge,
     * the container's block icon, then each slot's cycling items and the hovered one's tooltip.
     */
    public static void extract(GuiGraphicsExtractor g, int screenWidth, int screenHeight, int mouseX, int mouseY,
            float partialTick) {
        if (current == null) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        RecipeViewData.Container container = current.container();

        int x0 = (screenWidth - WIDTH) / 2;
        // The grid is centred on the drawn CLIP height, not on the full texture HEIGHT.
        int y0 = (screenHeight - CLIP) / 2;
        Identifier texture = Identifier.fromNamespaceAndPath("minecraft",
                "textures/gui/container/" + container.texture() + ".png");
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x0, y0,
                0.0F, 0.0F, WIDTH, CLIP - BOTTOM, SHEET, SHEET);
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x0, y0 + CLIP - BOTTOM,
                0.0F, HEIGHT - BOTTOM, WIDTH, BOTTOM,
                SHEET, SHEET);

        g.item(new ItemStack(toastBlock(container)), x0 + PAD, y0 + PAD);

        // Without a level, partialTick < 1 keeps cycle at 0, so every slot shows its first
        // alternative.
        long gameTime = minecraft.level == null ? 0L : minecraft.level.getGameTime();
        // For example, gameTime 95 and partialTick 0.5 give 95.5 / 30, so cycle is 3.
        int cycle = (int) Math.floor((gameTime + partialTick) / CYCLE_TICKS);

        ItemStack hovered = null;
        for (int k = 0; k < slots.size(); k++) {
            List<ItemStack> alternatives = slots.get(k);
            if (alternatives.isEmpty()) {
                continue;
            }
            // floorMod keeps the index in range. Cycle 3 with 2 alternatives shows index 1.
            ItemStack shown = alternatives.get(Math.floorMod(cycle, alternatives.size()));
            int x = x0 + container.x(k);
            int y = y0 + container.y(k);
            g.item(shown, x, y);
            // If slots overlap, the last one in index order supplies the tooltip.
            if (mouseX >= x && mouseY >= y && mouseX < x + SLOT && mouseY < y + SLOT) {
                hovered = shown;
            }
        }
        if (hovered != null) {
            Font font = minecraft.font;
            g.setTooltipForNextFrame(font, hovered, mouseX, mouseY);
        }
    }

    /** The block whose icon is drawn in the grid's corner for this container. */
    private static ItemLike toastBlock(RecipeViewData.Container container) {
        // An exhaustive switch without a default: a new Container constant must be mapped here or
        // this stops compiling.
        return switch (container) {
            case CRAFTING -> Blocks.CRAFTING_TABLE;
            case SMITHING -> Blocks.SMITHING_TABLE;
            case SMELTING -> Blocks.FURNACE;
            case BLASTING -> Blocks.BLAST_FURNACE;
            case SMOKING -> Blocks.SMOKER;
        };
    }

    /**
     * The item alternatives per slot: element 0 is the result, the rest are the inputs in order,
     * capped at the container's input slot count. Tag inputs expand to all items in the tag.
     */
    private static List<List<ItemStack>> resolve(RecipeViewData.View view) {
        List<List<ItemStack>> out = new ArrayList<>();
        Item result = item(view.result());
        // Slot 0 stays as an empty list when the result item is unknown, so the input indices
        // still match the container positions.
        out.add(result == null ? List.of() : List.of(new ItemStack(result, view.resultCount())));
        // slotCount includes the result slot, hence the -1. For example, a count of 10 allows 9
        // inputs, and any extras are dropped.
        int inputs = Math.min(view.inputs().size(), view.container().slotCount() - 1);
        for (int i = 0; i < inputs; i++) {
            List<ItemStack> alternatives = new ArrayList<>();
            for (String id : view.inputs().get(i)) {
                if (id.startsWith("#")) {
                    // A malformed tag id makes Identifier.parse throw. An unknown tag adds no
                    // alternatives.
                    TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(id.substring(1)));
                    for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
                        alternatives.add(new ItemStack(holder.value()));
                    }
                } else {
                    Item item = item(id);
                    if (item != null) {
                        alternatives.add(new ItemStack(item));
                    }
                }
            }
            // An input with no known ids becomes an empty list. It keeps its index, and extract
            // skips drawing it.
            out.add(List.copyOf(alternatives));
        }
        return List.copyOf(out);
    }

    private static Item item(String id) {
        // An unknown id yields null. Malformed text still throws from Identifier.parse.
        return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElse(null);
    }
}

package com.selvitec.arcana.item.guide;

import com.selvitec.arcana.block.BlockBase;
import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.config.MandatoryFun;
import com.selvitec.arcana.util.UnorderedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * One opened book: its pages, contents pages first, and the page it is open at. The arcanist's
 * compendium has a page per circle recipe; the revel book has a page per mandatory fun, saying
 * whether its reader has done it.
 */
public class GuidebookInstance {
    /** Titles listed on one contents page, half per column. */
    private static final int ENTRIES_PER_CONTENTS_PAGE = 24;

    private final ArrayList<Page> pages = new ArrayList<>();
    private int contentsCount;
    private int currentPage;

    /** The arcanist's compendium. */
    public GuidebookInstance() {
        this(true, null);
    }

    /** The compendium when {@code guide}, else the revel book of {@code player}. */
    public GuidebookInstance(boolean guide, Player player) {
        ArrayList<Page> body = guide ? spellPages() : funPages(player);
        contentsCount = (body.size() + ENTRIES_PER_CONTENTS_PAGE - 1) / ENTRIES_PER_CONTENTS_PAGE;
        for (int i = 0; i < contentsCount; i++) {
            pages.add(new ContentsPage(body, i * ENTRIES_PER_CONTENTS_PAGE, (i + 1) * ENTRIES_PER_CONTENTS_PAGE));
        }
        pages.addAll(body);
    }

    /** A page per circle recipe, ordered by the circle's name key. */
    private static ArrayList<Page> spellPages() {
        List<Map.Entry<UnorderedList, BlockBase>> recipes = new ArrayList<>(ArcaneCircleRecipeRegistrar.recipes.entrySet());
        recipes.sort(Comparator.comparing(e -> e.getValue().getDescriptionId()));
        ArrayList<Page> body = new ArrayList<>();
        for (Map.Entry<UnorderedList, BlockBase> recipe : recipes) {
            String key = recipe.getValue().getDescriptionId();
            body.add(new SpellPage(key, recipe.getKey(), key + ".desc"));
        }
        return body;
    }

    /** A page per mandatory fun, its value the reader's progress. */
    private static ArrayList<Page> funPages(Player player) {
        ArrayList<Page> body = new ArrayList<>();
        for (MandatoryFun.FUN_REQS req : MandatoryFun.FUN_REQS.values()) {
            String key = "selvitec.arcana.fun." + req.name().toLowerCase(Locale.ROOT);
            boolean done = player != null && MandatoryFun.meetsFunReq(player, req);
            body.add(new InfoPage(key + ".name", key + ".desc", done ? "\u2714" : "\u2718"));
        }
        return body;
    }

    public List<Page> getPages() {
        return pages;
    }

    /** How many contents pages come before the rest. */
    public int getContentsCount() {
        return contentsCount;
    }

    /** The page the book is open at. */
    public Page getPage() {
        return pages.get(currentPage);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Opens the book at {@code page}, kept within the book. */
    public void setCurrentPage(int page) {
        currentPage = Math.max(0, Math.min(page, pages.size() - 1));
    }
}

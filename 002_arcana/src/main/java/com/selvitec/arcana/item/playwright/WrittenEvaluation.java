package com.selvitec.arcana.item.playwright;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.dataattachments.worldsave.FictionData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * Reads and judges the text of a book for the playwright. The judgement is the fiction's style:
 * positive for prose made of real words (more for a richer vocabulary), negative ("abyssal") when
 * the text calls on unholy words, and lowered for text that copies a fiction already stored.
 */
public class WrittenEvaluation {

    /** Each distinct dictionary word is worth this much style. */
    public static final int DISTINCT_WORD_VALUE = 2;
    /** Every this many repeated dictionary words add one style. */
    public static final int REPEATS_PER_POINT = 4;
    /** Each unholy word pushes an abyssal text this much further down. */
    public static final int UNHOLY_WORD_VALUE = 10;
    /** Style lost for every stored fiction whose text this one contains or is contained in. */
    public static final int COPY_PENALTY = 5;

    /**
     * The plain text of a written book (or a book being written), pages joined by new lines; an
     * empty string for anything else.
     */
    public static String getBookText(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        List<String> pages = new ArrayList<>();
        WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (written != null) {
            for (Filterable<Component> page : written.pages()) {
                pages.add(page.raw().getString());
            }
        } else {
            WritableBookContent writable = stack.get(DataComponents.WRITABLE_BOOK_CONTENT);
            if (writable != null) {
                for (Filterable<String> page : writable.pages()) {
                    pages.add(page.raw());
                }
            }
        }
        return String.join("\n", pages);
    }

    /** The text's words, lower case, in order; anything but letters and apostrophes splits. */
    public static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text == null) {
            return words;
        }
        for (String w : text.toLowerCase(Locale.ROOT).split("[^\\p{L}']+")) {
            String trimmed = w.replaceAll("^'+|'+$", "");
            if (!trimmed.isEmpty()) {
                words.add(trimmed);
            }
        }
        return words;
    }

    /** Whether any loaded dictionary knows the word (as written or lower case). */
    public static boolean isWord(String word) {
        for (DictionaryDownloader.Dictionary d : DictionaryDownloader.dictionaries.values()) {
            if (d.dictionary != null && (d.dictionary.isWord(word) || d.dictionary.isWord(word.toLowerCase(Locale.ROOT)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scores the text. Dictionaries listed in the config are loaded first if they are not yet.
     * Without any dictionary every word counts as real, so the score still follows vocabulary.
     * Words no dictionary knows cost one each; the score of a plain text is never below zero.
     * Any unholy word makes the text abyssal: minus ten per unholy word and one per other word.
     */
    public static int evaluateString(String text, ConcurrentHashMap<FictionData, UUID> creations) {
        if (!DictionaryDownloader.allDictionariesFinished()) {
            DictionaryDownloader.startAllDownloaders(d -> {});
        }
        boolean anyDictionary = !DictionaryDownloader.dictionaries.isEmpty();
        List<String> words = words(text);
        if (words.isEmpty()) {
            return 0;
        }
        Set<String> unholy = new HashSet<>();
        if (MTConfig.UNHOLY_WORDS != null) {
            for (String u : MTConfig.UNHOLY_WORDS) {
                unholy.add(u.toLowerCase(Locale.ROOT));
            }
        }
        int real = 0;
        int unknown = 0;
        int unholyCount = 0;
        Set<String> distinct = new HashSet<>();
        for (String w : words) {
            if (unholy.contains(w)) {
                unholyCount++;
            } else if (!anyDictionary || isWord(w)) {
                real++;
                distinct.add(w);
            } else {
                unknown++;
            }
        }
        if (unholyCount > 0) {
            return -(unholyCount * UNHOLY_WORD_VALUE + real + unknown);
        }
        int style = distinct.size() * DISTINCT_WORD_VALUE + (real - distinct.size()) / REPEATS_PER_POINT - unknown;
        if (creations != null && text.length() > 0) {
            for (FictionData d : creations.keySet()) {
                if (d.text != null && !d.text.isEmpty() && !d.text.equals(text)
                        && (d.text.contains(text) || text.contains(d.text))) {
                    style -= COPY_PENALTY;
                }
            }
        }
        return Math.max(0, style);
    }
}

/*
 * Loads comma-separated word lists bundled as classpath resources, turns each into a
 * DictionarySearcher, caches it by name and passes it to a callback. A failed load is logged and
 * leaves no cache entry, so the callback is not called for that name and a later call tries again.
 * allDictionariesFinished reports whether anything is cached and every cached entry is marked
 * complete.
 */
package com.selvitec.arcana.item.playwright;

import com.selvitec.arcana.SelvitecArcanaMod;
import com.selvitec.arcana.config.MTConfig;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class DictionaryDownloader {
    public static HashMap<String,Dictionary> dictionaries=new HashMap<>();
    public static HashMap<String,List<Consumer<DictionarySearcher>>> consumers=new HashMap<>();

    public static boolean allDictionariesFinished(){
        // An empty cache counts as not finished. Entries added in this class are always marked
        // complete.
        boolean ret=!dictionaries.keySet().isEmpty();
        for(String s:dictionaries.keySet())
            ret= ret&&dictionaries.get(s).complete;
        return ret;
    }
    public static void startAllDownloaders(Consumer<DictionarySearcher> consumer){
        // The callback can run once per configured name that loads successfully.
        for(String s:MTConfig.PLAYWRIGHT_DICTIONARIES)
            startDictionaryDownloader(s,consumer);
    }
    /**
     * Synchronized on the class, so concurrent loads of the same name cannot both miss the cache.
     * A cached name calls back at once without reading again.
     */
    public synchronized static void startDictionaryDownloader(String s,Consumer<DictionarySearcher> consumer){
        Dictionary d=dictionaries.get(s);
        if(d!=null){
            consumer.accept(d.dictionary);
            return;
        }
        // Lowercasing with Locale.ROOT keeps the path independent of the system locale. For
        // example, "English" maps to /selvitec_arcana/dictionaries/english.txt.
        String path="/selvitec_arcana/dictionaries/" + s.toLowerCase(Locale.ROOT) + ".txt";
        try (InputStream in = DictionaryDownloader.class.getResourceAsStream(path)) {
            if (in == null) {
                SelvitecArcanaMod.logger.warn("No bundled word list for playwright dictionary '{}'", s);
                return;
            }
            // Reads the whole resource as UTF-8 before parsing.
            DictionarySearcher ds = DictionarySearcher.initializeDictionarySearcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            dictionaries.put(s, new Dictionary(ds, true));
            consumer.accept(ds);
        } catch (Exception exception) {
            SelvitecArcanaMod.logger.error("Couldn't read playwright dictionary '{}'", s, exception);
        }
    }
    public static class Dictionary{
        DictionarySearcher dictionary=null;
        boolean complete=false;

        public Dictionary(DictionarySearcher d,boolean c){
            this.dictionary=d;
            this.complete=c;
        }
    }
}

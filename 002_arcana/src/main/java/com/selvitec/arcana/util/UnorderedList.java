/*
 * Holds a multiset of strings: a map of counts per key alongside a list that keeps the order of
 * insertion. Equality and hashing ignore order, and the codec stores only the list.
 */
package com.selvitec.arcana.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class UnorderedList {
    private HashMap<String, Integer> coll;
    private ArrayList<String> list;

    public UnorderedList() {
        coll = new HashMap<>();
        list = new ArrayList<>();
    }

    /**
     * The given list becomes the order list itself, so its entries are counted only and not
     * appended a second time.
     */
    public UnorderedList(ArrayList<String> lst) {
        coll = new HashMap<>();
        for (int i = 0 ; i < lst.size() ; i++) {
            add(lst.get(i), false);
        }

        list = lst;
    }

    /**
     * Decoding rebuilds the counts from the stored list through the list constructor.
     */
    public static final Codec<UnorderedList> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(Codecs.STRING_ARRAYLIST_CODEC.fieldOf("list").forGetter(UnorderedList::getOrder))
                    .apply(instance, UnorderedList::new));

    public void add(String key, boolean addToList) {
        if (coll.containsKey(key.toString())) {
            coll.put(key, coll.get(key) + 1);
            if (addToList) list.add(key);
        } else {
            coll.put(key, 1);
            if (addToList) list.add(key);
        }
    }

    /**
     * Lowers the count, drops the key when it reaches zero, and removes its first entry from the
     * list. Returns null for a key that is absent.
     */
    public String remove(String key) {
        if (coll.containsKey(key)) {
            coll.put(key, coll.get(key) - 1);
            if (coll.get(key) <= 0) coll.remove(key);
            list.remove(key);

            return key;
        }
        return null;
    }

    public Integer get(String key) {
        return coll.get(key);
    }

    public Set<String> getKeys() {
        return coll.keySet();
    }

    public ArrayList<String> getOrder() {
        return list;
    }

    @Override
    public boolean equals(Object o) {
        // Two lists holding {a:2, b:1} are equal whatever order they were added in.
        if (o instanceof UnorderedList cmp) {
            Set<String> cmpKeys = cmp.getKeys();
            if (!cmpKeys.equals(getKeys())) return false;

            for (String tmp : cmpKeys) {
                if (!cmp.get(tmp).equals(this.get(tmp))) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Sums the counts, so {a:2, b:1} gives 3.
     */
    public int size() {
        int count = 0;
        for (String tmp : this.getKeys()) {
            count += this.get(tmp);
        }
        return count;
    }

    @Override
    public int hashCode() {
        // Adding the hashes makes the result independent of order, as equals is.
        int hc = 0;
        for (String tmp : list) {
            hc += tmp.hashCode();
        }
        return hc;
    }
}

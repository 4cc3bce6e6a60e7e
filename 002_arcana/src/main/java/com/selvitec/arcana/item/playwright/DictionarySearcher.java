/*
 * Splits a comma-separated string into a set of words and counts how often each character appears,
 * with totalLetters holding the sum of those counts.
 */
package com.selvitec.arcana.item.playwright;

import java.util.HashMap;
import java.util.HashSet;

public class DictionarySearcher {
    public HashSet<String> words=new HashSet<>();
    public HashMap<Character,Integer> analysis=new HashMap<>();
    public int totalLetters=0;
    public DictionarySearcher(){}
    public boolean isWord(String s){
        return words.contains(s);
    }

    public static DictionarySearcher initializeDictionarySearcher(String s){
        DictionarySearcher ds=new DictionarySearcher();
        StringBuilder curr=new StringBuilder();
        for(int i=0;i<s.length();i++){
            char c=s.charAt(i);
            // Every character is counted, commas included.
            ds.analysis.put(c,ds.analysis.getOrDefault(c,0)+1);
            // For the last character, a non-comma character is added before the final word is
            // flushed. For example, "cat,dog" yields "cat" and "dog". Leading or doubled commas
            // add an empty word, and spaces are kept, so "a, b" yields " b".
            if(i==s.length()-1&&c!=',')curr.append(c);
            if(c!=','&&i!=s.length()-1){
                curr.append(c);
            }else {
                ds.words.add(curr.toString());
                curr=new StringBuilder();
            }
        }
        // Because commas are counted too, the sum always equals the input length. Empty input
        // gives 0 and an empty word set.
        ds.totalLetters=0;
        for(Character c:ds.analysis.keySet()){
            ds.totalLetters+=ds.analysis.get(c);
        }
        return ds;
    }
}

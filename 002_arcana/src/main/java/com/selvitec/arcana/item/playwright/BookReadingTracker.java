/*
 * Holds reading progress: the last update time, the text and the last page, starting at -1, null
 * and -1.
 */
package com.selvitec.arcana.item.playwright;

public class BookReadingTracker {
    public long lastUpdated=-1;
    public String text=null;
    public int lastPage=-1;

    public BookReadingTracker(){}

}

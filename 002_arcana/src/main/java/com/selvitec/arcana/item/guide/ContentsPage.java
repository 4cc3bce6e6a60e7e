/*
 * Holds the titles of a slice of guide pages for a contents page, along with the bounds of that
 * slice.
 */
package com.selvitec.arcana.item.guide;

import java.util.ArrayList;

public class ContentsPage extends Page {

    
    public ArrayList<String> pageNames;

    public int start;
    public int end;
    public ContentsPage(ArrayList<Page> pages, int start, int stop) {
        pageNames = new ArrayList<>();
      
        // The loop stops at whichever comes first, stop or the end of the list, so a stop past the
        // last page just yields fewer titles.
        for (int z = start; z < pages.size() && z < stop; z++) {
            pageNames.add(pages.get(z).getTitle());
        }
        this.start = start;
        this.end = stop;
    }

    @Override
    public String getTitle() {
        return "selvitec.arcana.book.contents.name";
	}

}

/*
 * Base type for guide pages, whose default title is an empty string.
 */
package com.selvitec.arcana.item.guide;

public class Page {

    
    

    public Page() {
      
	}

    public String getTitle(){
       return "";
    }
}

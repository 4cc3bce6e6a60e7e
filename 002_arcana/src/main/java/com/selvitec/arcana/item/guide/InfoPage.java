/*
 * A single page whose title and description come from translation keys, with each "%k" in the
 * description replaced by one fixed value and each "%n" turned into a line break.
 */
package com.selvitec.arcana.item.guide;

import net.minecraft.network.chat.Component;

public class InfoPage extends Page{
    public InfoPage(String pageName, String pageDesc, String replacevalue) {
		pageNameLang = pageName;
        pageDescLang = pageDesc;
        value = replacevalue;
	}
    String pageNameLang;
    String pageDescLang;
    String value;
    public String getTitle() {
		return Component.translatable(pageNameLang).getString();
	}

    public String getDescription() {
		return processString(Component.translatable(pageDescLang).getString());
	}


    public String processString(String s){ 
		int k = 0;
		s = s.replace("%k", value);
		s = s.replace("%n", "\n");
		return s;
	}
}

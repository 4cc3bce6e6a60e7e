/*
 * A page with two titles and two translated descriptions. Both descriptions are filled by the same
 * placeholder routine, using either the single value given for each description or one indexed
 * list set through setValues that both share.
 */
package com.selvitec.arcana.item.guide;

import java.util.ArrayList;

import net.minecraft.network.chat.Component;

public class DoubleInfoPage extends Page{
    public DoubleInfoPage(String pageName, String pageDesc,
    String replacevalue,String pageName2, String pageDesc2,
    String replacevalue2) {
		pageNameLang = pageName;
        pageDescLang = pageDesc;
        value = replacevalue;
        pageNameLang2 = pageName2;
        pageDescLang2 = pageDesc2;
        value2 = replacevalue2;
	}
    String pageNameLang;
    String pageDescLang;
    String value;
    String pageNameLang2;
    String pageDescLang2;
    String value2;
    /**
     * This list is shared by both descriptions, and while it is non-empty the value and value2
     * fields are ignored.
     */
    ArrayList<String> values = new ArrayList<>();
    
	public DoubleInfoPage setValues(ArrayList<String> v){
		values = v;
		
		return this;
	}
    public String getTitle() {
		return Component.translatable(pageNameLang).getString();
	}

    public String getTitle2() {
		return Component.translatable(pageNameLang2).getString();
	}
    public String getDescription() {
		return processString(Component.translatable(pageDescLang).getString(),value);
	}
    public String getDescription2() {
		return processString(Component.translatable(pageDescLang2).getString(),value2);
	}


    public String processString(String s,String v){ 
		int k = 0;
        // With no list, every "%k" is replaced by v. With a list, "%k0", "%k1" and so on get the
        // entries in order, so values [a, b] turn "%k0/%k1" into "a/b".
        if(values.isEmpty()){
            s = s.replace("%k", v);
            
        }else {
		for (String value : values) {
			s = s.replace("%k" + k, value);
			k++;
		}
	}
		s = s.replace("%n", "\n");
		return s;
	}
}

/*
 * Describes one spell for the guide: a translated name, the recipe it belongs to, a description
 * with numbered placeholders, and a cloth note looked up in the circle recipe registry during
 * construction. setValues and setStrings append to lists and return this, so they can be chained
 * before the description is read.
 */
package com.selvitec.arcana.item.guide;

import com.selvitec.arcana.block.spells.ArcaneCircleRecipeRegistrar;
import com.selvitec.arcana.util.UnorderedList;

import java.util.ArrayList;

import net.minecraft.network.chat.Component;

public class SpellPage extends Page {
    public SpellPage(String spellName, UnorderedList recipe, String langKey) {
		this.spellNameLang = spellName;
        this.recipe = recipe;
        this.spellDescLang = langKey;
        this.strings = new ArrayList<>();
        this.values = new ArrayList<>();
        // No registry entry means no cloth; an entry of true means cloth is required, and false
        // means it is optional.
        if(ArcaneCircleRecipeRegistrar.needsCloth.containsKey(recipe)){
            if(ArcaneCircleRecipeRegistrar.needsCloth.get(recipe)){
                clothLang = "selvitec.arcana.book.cloth_required.name";
            } else {
                clothLang = "selvitec.arcana.book.cloth_optional.name";
            }
        } else {
            clothLang = "selvitec.arcana.book.no_cloth.name";
        }
    }
    String spellNameLang;
    UnorderedList recipe;
    String spellDescLang;
    String clothLang;
    ArrayList<String> strings;
    ArrayList<Integer> values;

    /**
     * This appends rather than replaces, so repeated calls extend the numbering.
     */
    public SpellPage setValues(Integer... values){
        for(Integer x: values){
            this.values.add(x);
        }
        return this;
    }


    @Override
    public String getTitle() {
		return Component.translatable(spellNameLang).getString();
	}

    public String getCloth() {
		return Component.translatable(clothLang).getString();
	}

    public String getDescription() {
		return processString(Component.translatable(spellDescLang).getString());
	}

    public SpellPage setStrings(String... strings){
        for(String s: strings){
            this.strings.add(s);
        }
        return this;
    }

    public String processString(String s){ 
		int k = 0;
        int j = 0;
		// Numbers are substituted first, then strings, then line breaks, so values (5, 10) turn
		// "%val0 to %val1" into "5 to 10".
		for (Integer v : values) {
			s = s.replace("%val" + k++, ""+v);
			
		}
        for (String z : strings) {
			s = s.replace("%k" + j++, z);
			
		}
		s = s.replace("%n", "\n");
		return s;
	}

    public UnorderedList getRecipe() {
		return this.recipe;
	}

}

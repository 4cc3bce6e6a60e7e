/*
 * Keeps a list of ArcanaColor entries as a component. Copies and equality work on the list
 * contents, and a null list stays null.
 */
package com.selvitec.arcana.datacomponents.itemcolor;

import com.selvitec.arcana.datacomponents.CopyComponent;
import com.selvitec.arcana.util.ArcanaColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ColorArcana implements CopyComponent<ColorArcana>{
    public ArrayList<ArcanaColor> colors = new ArrayList<>();

    public ColorArcana(){}

    public ColorArcana(List<ArcanaColor> colors){
        // The given list is copied, so later edits to the caller's list don't change this
        // component.
        this.colors = colors == null ? null : new ArrayList<>(colors);
    }

    /**
     * Returns the live list, so changes made through it alter this component.
     */
    public ArrayList<ArcanaColor> getColors() {
        return colors;
    }

    @Override
    public ColorArcana copy() {
        return this.colors == null ? new ColorArcana(null) : new ColorArcana(new ArrayList<>(this.colors));
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.colors);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ColorArcana b ? Objects.equals(b.colors, this.colors) : false;
    }
}

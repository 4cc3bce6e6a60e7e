/*
 * Stores a single stored-mana count as a component compared by value, and copy() returns a new
 * instance holding the same number.
 */
package com.selvitec.arcana.datacomponents.gemarcana;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class GemArcana implements CopyComponent<GemArcana>{
    private int storedMana = 0;

    public GemArcana(){}

    public GemArcana(int storedMana){
        this.storedMana = storedMana;
    }

    public int getStoredMana() {
        return storedMana;
    }

    /**
     * No bounds are applied here, so a negative or any other int is stored as given.
     */
    public void setStoredMana(int storedMana) {
        this.storedMana = storedMana;
    }

    @Override
    public GemArcana copy() {
        return new GemArcana(this.storedMana);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.storedMana);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof GemArcana b ? b.storedMana == this.storedMana : false;
    }
}

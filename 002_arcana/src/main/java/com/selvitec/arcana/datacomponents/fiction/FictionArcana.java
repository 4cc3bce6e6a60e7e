/*
 * Holds three values, fame, style and a caster UUID, as a component that copy() duplicates and
 * equals compares by value. The fields are public and also reachable through getters and setters,
 * and nothing checks the range of fame or style.
 */
package com.selvitec.arcana.datacomponents.fiction;

import com.selvitec.arcana.datacomponents.CopyComponent;
import com.selvitec.arcana.item.FaeEssence;

import java.util.Objects;
import java.util.UUID;

public class FictionArcana implements CopyComponent<FictionArcana>{
    public int fame = 0;
    public int style = 0;
    /**
     * A new instance starts with the caster set to FaeEssence.faeID rather than null.
     */
    public UUID caster = FaeEssence.faeID;

    public FictionArcana(){}

    public FictionArcana(int fame, int style, UUID caster){
        this.fame = fame;
        this.style = style;
        this.caster = caster;
    }

    public int getFame() {
        return fame;
    }

    public int getStyle() {
        return style;
    }

    public void setFame(int fame) {
        this.fame = fame;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public UUID getCaster() {
        return caster;
    }

    public void setCaster(UUID caster) {
        this.caster = caster;
    }

    @Override
    public FictionArcana copy() {
        // UUID is immutable, so sharing the caster reference still leaves the copy independent of
        // the original.
        return new FictionArcana(this.fame, this.style, this.caster);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fame,style, caster);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FictionArcana b ? Float.compare(b.fame, this.fame) == 0
            && Double.compare(b.style, this.style) == 0 
            && Objects.equals(b.caster, this.caster) : false;
    }
}

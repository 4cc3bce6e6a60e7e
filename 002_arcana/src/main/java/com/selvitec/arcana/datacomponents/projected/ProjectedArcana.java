/*
 * Stores one projected flag, false by default, as a component that copy() duplicates and equals
 * compares by value.
 */
package com.selvitec.arcana.datacomponents.projected;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class ProjectedArcana implements CopyComponent<ProjectedArcana>{
    boolean projected = false;

    public ProjectedArcana(){}

    public ProjectedArcana(boolean projected){
        this.projected = projected;
    }

    public boolean getProjected() {
        return projected;
    }

    public void setProjected(boolean projected) {
        this.projected = projected;
    }

    @Override
    public ProjectedArcana copy() {

        // A boolean needs no deeper duplication, so the copy shares nothing with the original.
        return new ProjectedArcana(this.projected);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.projected);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProjectedArcana b ? b.projected == this.projected : false;
    }
}

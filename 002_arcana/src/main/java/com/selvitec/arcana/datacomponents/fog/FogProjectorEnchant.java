/*
 * Wraps one FogProjectorValues object as a component. copy() builds fresh lists, so edits to a
 * copy's lists don't reach the original's lists, and equality and hashing are left to
 * FogProjectorValues.
 */
package com.selvitec.arcana.datacomponents.fog;

import com.selvitec.arcana.datacomponents.CopyComponent;
import com.selvitec.arcana.util.FogProjectorValues;

import java.util.ArrayList;
import java.util.Objects;

public class FogProjectorEnchant implements CopyComponent<FogProjectorEnchant>{
    FogProjectorValues pv = new FogProjectorValues();
    
    public FogProjectorEnchant(){}

    public FogProjectorEnchant(FogProjectorValues values){
        this.pv = values;
    }

    public FogProjectorValues getPv() {
        return pv;
    }

    public void setPv(FogProjectorValues pv) {
        this.pv = pv;
    }

    @Override
    public FogProjectorEnchant copy() {
        // A null pv stays null in the copy. Otherwise the int, float and bool lists are each
        // copied into a new ArrayList before the new values object is built.
        return this.pv == null ? new FogProjectorEnchant(null) : new FogProjectorEnchant
                (new FogProjectorValues(new ArrayList<>(this.pv.getAllInts()),
                new ArrayList<>(this.pv.getAllFloats()), new ArrayList<>(this.pv.getAllBools())));
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.pv);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FogProjectorEnchant b ? Objects.equals(b.pv, this.pv) : false;
    }
}

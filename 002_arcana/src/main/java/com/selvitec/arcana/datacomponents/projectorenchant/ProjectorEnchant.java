/*
 * Holds a list of ProjectorValues as a component. copy() rebuilds each entry and round-trips it
 * through NBT, while equals and hashCode compare the lists element by element.
 */
package com.selvitec.arcana.datacomponents.projectorenchant;

import com.selvitec.arcana.datacomponents.CopyComponent;
import com.selvitec.arcana.render.enchant.ProjectorValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;

public class ProjectorEnchant implements CopyComponent<ProjectorEnchant>{
    List<ProjectorValues> pv = new ArrayList<ProjectorValues>();
    
    public ProjectorEnchant(){}

    public ProjectorEnchant(List<ProjectorValues> values){
        this.pv = values;
    }

    public List<ProjectorValues> getPv() {
        return pv;
    }

    public void setPv(List<ProjectorValues> pv) {
        this.pv = pv;
    }

    @Override
    public ProjectorEnchant copy() {
        // A null pv becomes an empty list in the copy rather than staying null.
        ArrayList<ProjectorValues> list = new ArrayList<>();
        if (this.pv != null) {
            for (int i = 0; i < this.pv.size(); i++){
                ProjectorValues v = this.pv.get(i);
                // Each entry must be non-null, since its lists are read here. The new entry starts
                // from the source's int, float and bool lists, then loads whatever state v.write
                // puts into a fresh CompoundTag.
                ProjectorValues p = new ProjectorValues(v.getAllInts(), v.getAllFloats(), v.getAllBools());
                p.read(v.write(new CompoundTag()));
                list.add(p);
            }
        }
        return new ProjectorEnchant(list);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.pv);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProjectorEnchant b ? Objects.equals(b.pv, this.pv) : false;
    }
}

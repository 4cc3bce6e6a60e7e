/*
 * Records an optional position, an optional dimension name, a friendly flag, a slot index and a
 * list of type strings as one component. copy() gives a new instance with its own types list,
 * while equals and hashCode cover all five fields.
 */
package com.selvitec.arcana.datacomponents.replica;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.phys.Vec3;

public class ReplicaArcana implements CopyComponent<ReplicaArcana>{
    /**
     * Unset values are Optional.empty(). setLoc and setDim wrap their argument with Optional.of,
     * which throws on null, so these fields can't be cleared back to empty through the setters.
     */
    Optional<Vec3> loc = Optional.empty();
    Optional<String> dim = Optional.empty();
    Boolean friendly = true;
    int slot = 0;
    ArrayList<String> types = new ArrayList<>();

    public ReplicaArcana(){}

    public ReplicaArcana(Optional<Vec3> loc, Optional<String> dim, Boolean friendly, int slot, List<String> types){
        this.loc = loc;
        this.dim = dim;
        this.friendly = friendly;
        this.slot = slot;
        // The types list is copied here, and a null list throws NullPointerException.
        this.types = new ArrayList<>(types);
    }

    public ArrayList<String> getTypes() {
        return types;
    }

    public Boolean getFriendly() {
        return friendly;
    }

    public int getSlot() {
        return slot;
    }

    public Optional<String> getDim() {
        return dim;
    }

    public Optional<Vec3> getLoc() {
        return loc;
    }

    public void setDim(String dim) {
        this.dim = Optional.of(dim);
    }

    public void setFriendly(Boolean friendly) {
        this.friendly = friendly;
    }

    public void setLoc(Vec3 loc) {
        this.loc = Optional.of(loc);
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    /**
     * Unlike the constructor, this keeps the caller's list itself, so later edits to that list
     * change this component.
     */
    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    @Override
    public ReplicaArcana copy() {
        ArrayList<String> ts = new ArrayList<>();
        if(this.types != null){
            ts = new ArrayList<>(this.types);
        }
        // loc and dim are passed through as they are. A null types list becomes an empty list in
        // the copy, and a non-null list is copied again by the constructor.
        return new ReplicaArcana(this.loc, this.dim, this.friendly, this.slot, ts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.loc, this.dim, this.friendly, this.slot, this.types);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ReplicaArcana b ? (b.loc.isEmpty() && this.loc.isEmpty() || b.loc.equals(this.loc)) && b.friendly == this.friendly && (this.dim.isEmpty() && b.dim.isEmpty() || this.dim.equals(b.dim)) && this.slot == b.slot && (this.types == b.types || this.types.equals(b.types)) : false;
    }
}

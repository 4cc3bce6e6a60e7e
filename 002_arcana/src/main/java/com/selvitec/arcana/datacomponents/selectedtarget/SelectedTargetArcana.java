/*
 * Holds one integer target id, defaulting to -1, as a copyable component compared and hashed by
 * that id alone.
 */
package com.selvitec.arcana.datacomponents.selectedtarget;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class SelectedTargetArcana implements CopyComponent<SelectedTargetArcana> {
	
	/**
	 * Public, so callers can also assign it directly; copy() produces an independent instance
	 * because the value is a primitive.
	 */
	public int targetId = -1;

	public SelectedTargetArcana(){}
	public SelectedTargetArcana(int id){
		this.targetId = id;
	}

	public int getTargetId(){
		return this.targetId;
	}

	public void setTargetId(int id){
		this.targetId = id;
	}

	@Override
    public SelectedTargetArcana copy() {
        return new SelectedTargetArcana(this.targetId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.targetId);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectedTargetArcana other
                ? (this.targetId == other.targetId)
                : false;
    }
    
}

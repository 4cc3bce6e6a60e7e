/*
 * Holds an unbreakable flag and an integer use count as a copyable component. copy, equals and
 * hashCode each use both fields, so two instances are equal exactly when the flag and the count
 * agree.
 */
package com.selvitec.arcana.datacomponents.strengthening;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class StrengtheningArcana implements CopyComponent<StrengtheningArcana>{
	
	public boolean unbreakable = false;
	/**
	 * Neither the constructor nor setUses checks the range, so any int, including negatives, is
	 * stored.
	 */
	public int uses = 0;

	public StrengtheningArcana(){}
	public StrengtheningArcana(boolean unbreakableValue, int count){
		this.unbreakable = unbreakableValue;
		this.uses = count;
	}

	public boolean isUnbreakable(){
		return this.unbreakable;
	}

	public void setUnbreakable(boolean value){
		this.unbreakable = value;
	}

	public int getUses(){
		return this.uses;
	}

	public void setUses(int uses){
		this.uses = uses;
	}

	@Override
    public StrengtheningArcana copy() {
        return new StrengtheningArcana(this.unbreakable, this.uses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.unbreakable, this.uses);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StrengtheningArcana other
                ? (other.unbreakable == this.unbreakable && other.uses == this.uses)
                : false;
    }
    
}

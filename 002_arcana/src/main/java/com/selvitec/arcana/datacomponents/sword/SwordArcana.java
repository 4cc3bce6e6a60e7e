/*
 * Holds a float attack damage, defaulting to 3, and a double cap, defaulting to 10000, as a
 * copyable component compared by both values.
 */
package com.selvitec.arcana.datacomponents.sword;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class SwordArcana implements CopyComponent<SwordArcana>{
	
	public float attackDamage = 3;
	public double innateCap = 10000;

	public SwordArcana(){}
	public SwordArcana(float damage, double cap){
		this.attackDamage = damage;
		this.innateCap = cap;
	}

	public float getAttackDamage(){
		return this.attackDamage;
	}

	public void setAttackDamage(float damage){
		this.attackDamage = damage;
	}

	public void setInnateCap(double cap){
		this.innateCap = cap;
	}
	public double getInnateCap(){
		return this.innateCap;
	}

	@Override
    public SwordArcana copy() {
        return new SwordArcana(this.attackDamage, this.innateCap);
    }

    @Override
    public int hashCode() {
        // Hashes the boxed values; field order differs from equals but does not affect
        // consistency.
        return Objects.hash(this.innateCap, this.attackDamage);
    }

    @Override
    public boolean equals(Object obj) {
        // Float.compare and Double.compare treat NaN as equal to itself and 0.0 as unequal to
        // -0.0, matching how the boxed hashCodes behave.
        return obj instanceof SwordArcana other
                ? (Float.compare(other.attackDamage, this.attackDamage) == 0 && Double.compare(other.innateCap, this.innateCap) == 0)
                : false;
    }
    
}

/*
 * Holds one integer venom amount, defaulting to 0, as a copyable component compared and hashed by
 * that value.
 */
package com.selvitec.arcana.datacomponents.venom;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class VenomArcana implements CopyComponent<VenomArcana>{
	
	/**
	 * Any int is accepted; neither the constructor nor setVenom clamps it.
	 */
	private int venom = 0;

	public VenomArcana(){}
	public VenomArcana(int venom){
		this.venom = venom;
	}

	public int getVenom(){
		return this.venom;
	}

	public void setVenom(int venom){
		this.venom = venom;
	}

	@Override
    public VenomArcana copy() {
        return new VenomArcana(this.venom);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.venom);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VenomArcana other
                ? (other.venom == this.venom)
                : false;
    }
    
}

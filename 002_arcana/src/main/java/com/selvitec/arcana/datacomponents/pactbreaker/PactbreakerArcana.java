/*
 * Holds two ints, modulus and designation, as a value-compared component. copy() returns a new
 * instance with both fields, and hashCode and equals use the same two fields.
 */
package com.selvitec.arcana.datacomponents.pactbreaker;

import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class PactbreakerArcana implements CopyComponent<PactbreakerArcana>{
    /**
     * The defaults are modulus 2 and designation 0, and neither the constructor nor the setters
     * check the values.
     */
    public int modulus = 2;
    public int designation = 0;

    public PactbreakerArcana(){}

    public PactbreakerArcana(int modulus, int designation){
        this.modulus = modulus;
        this.designation = designation;
    }

    public int getDesignation() {
        return designation;
    }

    public int getModulus() {
        return modulus;
    }

    public void setDesignation(int designation) {
        this.designation = designation;
    }

    public void setModulus(int modulus) {
        this.modulus = modulus;
    }

    @Override
    public PactbreakerArcana copy() {
        return new PactbreakerArcana(this.modulus, this.designation);
    }

    @Override
    public int hashCode() {
        // Hashing the same two fields that equals compares keeps equal instances hashing alike.
        return Objects.hash(this.designation, this.modulus);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PactbreakerArcana b ? b.designation == this.designation && b.modulus == this.modulus : false;
    }
}

/*
 * Holds attack damage and weight for a component that is compared by value and duplicated with
 * copy(). The setters clamp their input, but the constructor and copy() store the values
 * unchanged.
 */
package com.selvitec.arcana.datacomponents.lance;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.datacomponents.CopyComponent;

import java.util.Objects;

public class LanceArcana implements CopyComponent<LanceArcana>{
    private float attackDamage = 3.0f;
    private float weight = 2.0f;

    public LanceArcana(){}

    public LanceArcana(float attackDamage, float weight){
        this.attackDamage = attackDamage;
        this.weight = weight;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        // Weight never drops below 1 through this setter; for example setWeight(0.5f) stores 1.0f.
        this.weight = Math.max(1f, weight);
    }

    public float getAttackDamage() {
        return attackDamage;
    }

    public void setAttackDamage(float attackDamage) {
        // Damage is capped at MTConfig.POWER_CONSOLIDATION_ATTACK_CAP, and values under the cap
        // pass unchanged.
        this.attackDamage = Math.min(MTConfig.POWER_CONSOLIDATION_ATTACK_CAP, attackDamage);
    }

    @Override
    public LanceArcana copy() {
        return new LanceArcana(this.attackDamage, this.weight);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.attackDamage, this.weight);
    }

    @Override
    public boolean equals(Object obj) {
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
        return obj instanceof LanceArcana b ? Float.compare(b.weight, this.weight) == 0 && Float.compare(b.attackDamage, this.attackDamage) == 0 : false;

    }
}

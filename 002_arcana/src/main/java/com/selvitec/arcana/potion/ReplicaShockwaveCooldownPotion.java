/*
 * Cooldown effect registered as REPLICA_SHOCKWAVE_COOLDOWN; all its behaviour comes from
 * CooldownPotion.
 */
package com.selvitec.arcana.potion;

public class ReplicaShockwaveCooldownPotion extends CooldownPotion {
    protected ReplicaShockwaveCooldownPotion() {
    }
}

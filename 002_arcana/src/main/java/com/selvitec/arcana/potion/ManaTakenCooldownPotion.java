/*
 * A CooldownPotion subtype adding nothing beyond its protected no-argument constructor.
 */
package com.selvitec.arcana.potion;

public class ManaTakenCooldownPotion extends CooldownPotion {

    protected ManaTakenCooldownPotion() {
    }
}

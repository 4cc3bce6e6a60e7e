/*
 * Plain mutable holder implementing ILivingArcana. Every field starts at zero, false or null.
 * LivingArcanaStorage fills and saves it, copyArcana takes part of its state from another holder,
 * and clearBuffs resets a subset.
 */
package com.selvitec.arcana.dataattachments.livingarcana;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public class LivingArcana implements ILivingArcana{
    private int venom = 0;
    private boolean authorityHit = false;
    private UUID fearPerson = null;

    /**
     * Stays null until set; LivingArcanaStorage stores it only when it is non-null.
     */
    private Vec3 lastWoundedPos = null;

    private int acting = 0;
    private Vec3 actingLoc = null;
    private String immunityDamageType = null;

    @Override
    public boolean getAuthorityHit() {
        return this.authorityHit;
    }

    @Override
    public void setAuthorityHit(boolean bool) {
        this.authorityHit = bool;
    }

    @Override
    public int getVenom() {
        return this.venom;
    }

    @Override
    public void setVenom(int value) {
        this.venom = value;
    }


    @Override
    public UUID getFearPerson() {
        return this.fearPerson;
    }

    @Override
    public void setFearPerson(UUID fear_person) {
        this.fearPerson = fear_person;
    }

    @Override
    public Vec3 getLastWoundedPos() {
        return this.lastWoundedPos;
    }

    @Override
    public void setLastWoundedPos(Vec3 vec3) {
        this.lastWoundedPos = vec3;
    }

    @Override
    public void setActing(int value) {
        this.acting = value;
    }

    @Override
    public int getActing() {
        return this.acting;
    }

    @Override
    public void setActingLoc(Vec3 vec3) {
        actingLoc = vec3;
    }

    @Override
    public Vec3 getActingLoc() {
        return actingLoc;
    }

    @Override
    public String getImmunityDamageType() {
        return this.immunityDamageType;
    }

    @Override
    public void setImmunityDamageType(String damage) {
        this.immunityDamageType = damage;
    }

    @Override
    public void copyArcana(ILivingArcana living_arcana) {
        // A null source leaves this holder untouched. Only fearPerson, venom, acting, actingLoc
        // and immunityDamageType are taken over; authorityHit and lastWoundedPos keep their
        // current values.
        if (living_arcana != null) {
            this.setFearPerson(living_arcana.getFearPerson());
            this.setVenom(living_arcana.getVenom());
            this.setActing(living_arcana.getActing());
            this.setActingLoc(living_arcana.getActingLoc());
            this.setImmunityDamageType(living_arcana.getImmunityDamageType());
        }
    }

    @Override
    public void clearBuffs() {
        // Resets only fearPerson and immunityDamageType; venom, acting, the hit flag and both
        // positions stay as they are. LivingArcanaStorage.read calls this first, so those two
        // fields end up null when the saved data lacks them.
        this.setFearPerson(null);
        this.setImmunityDamageType(null);
    }
}

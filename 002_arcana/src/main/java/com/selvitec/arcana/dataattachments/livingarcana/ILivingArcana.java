/*
 * Declares the state kept per living entity: venom and acting counters, a hit flag, a UUID, two
 * positions and a damage-type name. It also declares bulk copy and partial reset operations that
 * LivingArcanaStorage and other callers build on.
 */
package com.selvitec.arcana.dataattachments.livingarcana;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public interface ILivingArcana {
     boolean getAuthorityHit();

    int getVenom();
    void setVenom(int venom);
    void setAuthorityHit(boolean authority_hit);
    UUID getFearPerson();
    void setFearPerson(UUID fear_person);
    Vec3 getLastWoundedPos();
    void setLastWoundedPos(Vec3 vec3);

    void setActing(int acting);
    int getActing();
    void setActingLoc(Vec3 vec3);
    Vec3 getActingLoc();
    String getImmunityDamageType();
    void setImmunityDamageType(String damage);

    void copyArcana(ILivingArcana living_arcana);

    void clearBuffs();
}

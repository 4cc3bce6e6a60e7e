/*
 * Saves and loads an ILivingArcana under fixed string keys. write always stores the three
 * primitive fields and skips each of the four reference fields that is null. read restores all of
 * them, using 0 or false for missing primitives. The key strings are the saved format, so renaming
 * one makes existing saves load that field as absent.
 */
package com.selvitec.arcana.dataattachments.livingarcana;

import com.mojang.serialization.Codec;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class LivingArcanaStorage {
    private static final String AUTHORITY_HIT = "authority_hit";
    private static final String FEAR_PERSON = "fear_person";
    private static final String WOUNDED = "last_wounded_pos";
    private static final String VENOM = "venom";
    private static final String ACTING = "acting";
    private static final String ACTING_LOC = "acting_loc";
    private static final String IMMUNITY_DAMAGE_TYPE = "immunity_damage_type";

    public static void read(ILivingArcana instance, ValueInput input) {
        // Clearing first makes a missing fear_person or immunity_damage_type load as null, which
        // matches write leaving out null values.
        instance.clearBuffs();

        instance.setVenom(input.read(VENOM, Codec.INT).orElse(0));
        instance.setAuthorityHit(input.read(AUTHORITY_HIT, Codec.BOOL).orElse(false));
        instance.setActing(input.read(ACTING, Codec.INT).orElse(0));
        input.read(FEAR_PERSON, UUIDUtil.CODEC).ifPresentOrElse(
                instance::setFearPerson,
                () -> instance.setFearPerson(null));
        // Absent positions are not reset: lastWoundedPos and actingLoc keep whatever the instance
        // held before the read, because clearBuffs does not touch them.
        input.read(WOUNDED, Vec3.CODEC).ifPresent(instance::setLastWoundedPos);
        input.read(ACTING_LOC, Vec3.CODEC).ifPresent(instance::setActingLoc);
        input.read(IMMUNITY_DAMAGE_TYPE, Codec.STRING).ifPresent(instance::setImmunityDamageType);
    }

    public static void write(ILivingArcana instance, ValueOutput output) {
        output.store(VENOM, Codec.INT, instance.getVenom());
        output.store(AUTHORITY_HIT, Codec.BOOL, instance.getAuthorityHit());
        output.store(ACTING, Codec.INT, instance.getActing());
        // Null reference fields are left out entirely instead of stored, so the codecs are never
        // handed a null.
        if (instance.getFearPerson() != null) {
            output.store(FEAR_PERSON, UUIDUtil.CODEC, instance.getFearPerson());
        }
        if (instance.getLastWoundedPos() != null) {
            output.store(WOUNDED, Vec3.CODEC, instance.getLastWoundedPos());
        }
        if (instance.getActingLoc() != null) {
            output.store(ACTING_LOC, Vec3.CODEC, instance.getActingLoc());
        }
        if (instance.getImmunityDamageType() != null) {
            output.store(IMMUNITY_DAMAGE_TYPE, Codec.STRING, instance.getImmunityDamageType());
        }
    }
}

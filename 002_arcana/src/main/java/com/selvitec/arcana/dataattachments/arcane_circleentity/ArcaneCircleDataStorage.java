/*
 * Stores each ArcaneCircleData field under its own key in a ValueOutput and loads each one back
 * with one setter call per key. The saved form is therefore a flat set of keys rather than one
 * encoded blob. read overwrites the given instance in place, and write only adds keys.
 */
package com.selvitec.arcana.dataattachments.arcane_circleentity;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Saves and loads ArcaneCircleData under keys prefixed with selvitec_. A missing key falls back to a
 * default value.
 */
public class ArcaneCircleDataStorage {

    /**
     * Assigns every stored field even when its key is absent, so old values never survive a load:
     * a missing caster becomes null, missing numbers become 0 and missing colours become 1. The
     * fired flag is not touched here, so it keeps whatever the passed instance held.
     */
    public static void read(ArcaneCircleData data, ValueInput tag) {
        data.setCasterUuid(tag.read("selvitec_CASTER", UUIDUtil.CODEC).orElse(null));
        data.setLife(tag.getIntOr("selvitec_LIFE", 0));
        data.setRotationYaw(tag.getFloatOr("selvitec_ROTATION_YAW", 0));
        data.setRotationRoll(tag.getFloatOr("selvitec_ROTATION_ROLL", 0));
        data.setRotationPitch(tag.getFloatOr("selvitec_ROTATION_PITCH", 0));
        data.setRotationSpeed(tag.getFloatOr("selvitec_ROTATION_SPEED", 0));
        data.setCircleSize(tag.getFloatOr("selvitec_CIRCLE_SIZE", 0));
        data.setColorR(tag.getFloatOr("selvitec_COLOR_R", 1));
        data.setColorG(tag.getFloatOr("selvitec_COLOR_G", 1));
        data.setColorB(tag.getFloatOr("selvitec_COLOR_B", 1));
        data.setColorA(tag.getFloatOr("selvitec_COLOR_A", 1));
        data.setColorR2(tag.getFloatOr("selvitec_COLOR_R2", 1));
        data.setColorG2(tag.getFloatOr("selvitec_COLOR_G2", 1));
        data.setColorB2(tag.getFloatOr("selvitec_COLOR_B2", 1));
        data.setColorA2(tag.getFloatOr("selvitec_COLOR_A2", 1));

    }

    /**
     * Leaves the caster key out when there is no caster, and read turns that gap back into null.
     * For example, no caster and life 40 writes selvitec_LIFE=40 and no selvitec_CASTER, which
     * reads back as null and 40. Key strings must match read exactly, because a renamed key
     * silently loads its default.
     */
    public static void write(ArcaneCircleData data, ValueOutput tag) {
        if (data.getCasterUuid().isPresent())
            tag.store("selvitec_CASTER", UUIDUtil.CODEC, data.getCasterUuid().get());
        tag.putInt("selvitec_LIFE", data.getLife());
        tag.putFloat("selvitec_ROTATION_YAW", data.getRotationYaw());
        tag.putFloat("selvitec_ROTATION_ROLL", data.getRotationRoll());
        tag.putFloat("selvitec_ROTATION_PITCH", data.getRotationPitch());
        tag.putFloat("selvitec_ROTATION_SPEED", data.getRotationSpeed());
        tag.putFloat("selvitec_CIRCLE_SIZE", data.getCircleSize());
        tag.putFloat("selvitec_COLOR_R", data.getColorR());
        tag.putFloat("selvitec_COLOR_G", data.getColorG());
        tag.putFloat("selvitec_COLOR_B", data.getColorB());
        tag.putFloat("selvitec_COLOR_A", data.getColorA());
        tag.putFloat("selvitec_COLOR_R2", data.getColorR2());
        tag.putFloat("selvitec_COLOR_G2", data.getColorG2());
        tag.putFloat("selvitec_COLOR_B2", data.getColorB2());
        tag.putFloat("selvitec_COLOR_A2", data.getColorA2());

    }

}

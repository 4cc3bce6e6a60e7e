/*
 * Resolves a requested enum constant to an existing constant of the given enum type instead of
 * creating a new one. getValue chooses by the enum's simple name. For arm poses, it also hands the
 * transformer found by armTransformer to ArmPoses.
 */
package com.selvitec.arcana.platform.common;

import com.selvitec.arcana.platform.client.ArmPoses;
import com.selvitec.arcana.platform.client.IArmPoseTransformer;

public final class EnumProxy<E extends Enum<E>> {
    private final Class<E> type;
    private final Object[] arguments;

    public EnumProxy(final Class<E> type, final Object[] arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public E getValue() {
        final String name = this.type.getSimpleName();
        if (name.equals("ArmPose")) {
            // Example: arguments {true, t} give BOW_AND_ARROW, while a missing or non-TRUE first
            // argument gives ITEM.
            final boolean twoHanded = this.arguments.length > 0 && Boolean.TRUE.equals(this.arguments[0]);
            ArmPoses.offer(this.armTransformer());
            return Enum.valueOf(this.type, twoHanded ? "BOW_AND_ARROW" : "ITEM");
        }
        if (name.equals("ItemUseAnimation")) {
            return Enum.valueOf(this.type, "NONE");
        }
        return this.type.getEnumConstants()[0];
    }

    public IArmPoseTransformer armTransformer() {
        for (final Object argument : this.arguments) {
            if (argument instanceof IArmPoseTransformer transformer) {
                return transformer;
            }
        }
        return null;
    }
}

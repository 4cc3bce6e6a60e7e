package com.selvitec.avatar.animation;

import com.selvitec.avatar.math.vector.SelvitecVec3;
import com.selvitec.avatar.model.SelvitecModelPart;

/** Keyframe TRANSFORM_TYPE */
public enum TransformType {
    /**
     * Each constant forwards to a SelvitecModelPart setter taking the vector and the merge flag;
     * AnimationPlayer also keys its override bits on these constants.
     */
    POSITION(SelvitecModelPart::animPosition),
    ROTATION(SelvitecModelPart::animRotation),
    GLOBAL_ROT(SelvitecModelPart::globalAnimRot),
    SCALE(SelvitecModelPart::animScale);

    private final ITransform function;

    TransformType(ITransform function) {
        this.function = function;
    }

    public void apply(SelvitecModelPart part, SelvitecVec3 vec, boolean merge) {
        function.apply(part, vec, merge);
    }

    private interface ITransform {
        void apply(SelvitecModelPart part, SelvitecVec3 vec, boolean merge);
    }
}

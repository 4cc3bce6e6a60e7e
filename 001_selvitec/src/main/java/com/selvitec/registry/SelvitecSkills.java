package com.selvitec.registry;

import com.selvitec.SelvitecMaxMod;
import com.selvitec.magic.SkillSet;
import com.selvitec.star.StarEngine;
import com.selvitec.star.StarSkill;

/** Skill sets, registered in one place. */
public final class SelvitecSkills {
    /** The Stellar Remote's skill set, cast through the Star Engine. */
    public static final SkillSet STELLAR_REMOTE =
            SkillSet.register(SelvitecMaxMod.id("stellar_remote"), 0xFF3348,
                    StarSkill.values(), StarEngine::cast);

    /**
     * Static holder only; not instantiable.
     */
    private SelvitecSkills() {}

    /**
     * Calling this forces the class to load, so the skill set is registered even if nothing has
     * read STELLAR_REMOTE yet.
     */
    public static void init() {
        // Loading the class registers the skill sets above.
    }
}

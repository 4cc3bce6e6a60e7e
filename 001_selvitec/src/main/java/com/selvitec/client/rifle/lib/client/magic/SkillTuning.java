package com.selvitec.client.rifle.lib.client.magic;

import com.selvitec.client.rifle.lib.RifleSkillInfo;
import com.selvitec.client.rifle.lib.skill.Tuning;

/**
 * The client's last menu values for the skill's power and damage.
 */
public final class SkillTuning {
    /** Current power. */
    private static float power = RifleSkillInfo.SKILL.power().initial();

    /** Current damage. */
    private static float damage = Tuning.initial(RifleSkillInfo.SKILL).damage();

    /** The current selection. */
    public static Tuning of(RifleSkillInfo info) { return new Tuning(power, damage); }

    /** The current damage. */
    public static float damage(RifleSkillInfo info) { return damage; }

    /** The current power. */
    public static float power(RifleSkillInfo info) { return power; }

    /** Stores the damage of the given step, clamped to the available steps. */
    public static void setDamageStep(RifleSkillInfo info, int step) {
        float[] steps = Tuning.steps(info);
        // Out-of-range steps are clamped, so -1 becomes 0 and a step past the end becomes the last
        // value. The steps array must not be empty.
        damage = steps[Math.max(0, Math.min(steps.length - 1, step))];
    }

    /** Stores the power snapped to the curve's steps. Non-finite values are ignored. */
    public static boolean setPower(RifleSkillInfo info, float value) {
        // This check must come before snap, because Math.max and Math.min pass NaN through
        // unclamped. A rejected value leaves the stored power unchanged.
        if (!Float.isFinite(value)) return false;
        // On the 0.1 to 10 log curve, 2.9 sits at position 0.731, rounds to step 15 of 20, and is
        // stored as about 3.16.
        power = info.power().snap(value);
        return true;
    }

    /** Does nothing; values are only held locally. */
    public static void flush() {}

    /**
     * Static state only; this class is never instantiated.
     */
    private SkillTuning() {}
}

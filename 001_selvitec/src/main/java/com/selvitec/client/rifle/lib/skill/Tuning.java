package com.selvitec.client.rifle.lib.skill;

import com.selvitec.client.rifle.lib.RifleSkillInfo;

/**
 * O ponto corrente da barra de tunagem: potência e dano.
 */
public record Tuning(float power, float damage) {

    /** Os degraus de dano, iguais para todo skill. */
    private static final float[] STEPS = steps();

    /** 19 degraus exponenciais de 1 a 1000, com uma casa decimal, e por fim o infinito. */
    private static float[] steps() {
        float[] s = new float[20];
        for (int i = 0; i < 19; i++) {
            // Step i is 1000^(i/18) rounded to one decimal: i 0 gives 1.0, i 9 gives 31.6, i 18
            // gives 1000.0.
            s[i] = Math.round(Math.pow(1000.0, i / 18.0) * 10.0) / 10.0f;
        }
        s[19] = Float.POSITIVE_INFINITY;
        return s;
    }

    /** A potência inicial do skill, com o dano no último degrau (infinito). */
    public static Tuning initial(RifleSkillInfo skill) {
        return new Tuning(skill.power().initial(), STEPS[STEPS.length - 1]);
    }

    /** Os degraus de dano; o skill não é usado. */
    public static float[] steps(RifleSkillInfo skill) {
        // The array is shared, so writes by callers change the steps for every skill.
        return STEPS;
    }

    /** O índice do degrau igual ao {@code damage} ou, entre os finitos, o mais próximo dele. */
    public static int damageStep(RifleSkillInfo skill, float damage) {
        int best = 0;
        for (int i = 0; i < STEPS.length; i++) {
            // An exact match catches infinity. Ties keep the lower index, and NaN damage gives 0.
            if (STEPS[i] == damage
                    || (Float.isFinite(STEPS[i]) && Math.abs(STEPS[i] - damage) < Math.abs(STEPS[best] - damage))) {
                best = i;
            }
        }
        return best;
    }
}

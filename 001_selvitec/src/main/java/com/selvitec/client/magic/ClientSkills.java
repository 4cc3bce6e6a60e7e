package com.selvitec.client.magic;

import com.selvitec.magic.Skill;
import com.selvitec.magic.SkillSet;
import com.selvitec.network.CooldownPayload;
import com.selvitec.registry.SelvitecSounds;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.sounds.SoundSource;

/**
 * Client-side skill state: which {@link Skill} each {@link SkillSet} has selected and how much of each skill's
 * cooldown is left.
 * <p>
 * Cooldowns come from {@link CooldownPayload}; {@link #tick()} counts them down locally between packets.
 */
public final class ClientSkills {
    private ClientSkills() {}

    /**
     * Compared by reference. A set with no entry falls back to its first skill.
     */
    private static final Map<SkillSet, Skill> SELECTED = new IdentityHashMap<>();

    /** Countdowns by {@link SkillSet#indexOf(Skill)}: replaced wholesale by {@link #apply(CooldownPayload)}, counted down by {@link #tick()}. */
    private static int[] remaining = new int[0];
    private static int[] total = new int[0];

    /**
     * The cap for sinceSelect. tick() stops counting there, so the counter never overflows.
     */
    private static final int LONG_AGO = Integer.MAX_VALUE / 2;
    private static int sinceSelect = LONG_AGO;

    public static Skill selected(final SkillSet skillSet) {
        // Throws for a set with no skills, because the default is evaluated on every call.
        return SELECTED.getOrDefault(skillSet, skillSet.skills.get(0)); // defaults to the first skill
    }

    /** Selects a skill locally: plays the select sound and shows its name without waiting for the server. */
    public static void select(final Skill skill) {
        final SkillSet skillSet = SkillSet.of(skill);
        SELECTED.put(skillSet, skill);
        sinceSelect = 0;
        final LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // Pitch rises with the skill's position in its set:
            player.level().playLocalSound(player.getX(), player.getY(), player.getZ(), SelvitecSounds.STAFF_SELECT,
                    SoundSource.PLAYERS, 0.8f, 0.9f + skillSet.skills.indexOf(skill) * 0.05f, false);
            // The skill's name in its own color:
            player.sendOverlayMessage(Component.literal("✦ " + skill.title())
                    .withStyle((UnaryOperator<Style>) style -> style.withColor(skill.color())));
        }
    }

    /** The skill after the selected one, wrapping around to the first. */
    public static Skill next(final SkillSet skillSet) {
        // With 3 skills and index 2 selected, (2 + 1) % 3 = 0 wraps to the first skill. A
        // selection not in the list (index -1) also gives 0.
        return skillSet.skills.get((skillSet.skills.indexOf(selected(skillSet)) + 1) % skillSet.skills.size());
    }

    /** Ticks left, or 0 for a skill without a known cooldown. */
    public static int remaining(final Skill skill) {
        final int i = SkillSet.indexOf(skill);
        // Indexes beyond the last payload, or any index before the first payload, read as no
        // cooldown.
        return i < remaining.length ? remaining[i] : 0;
    }

    /**
     * Fraction of the cooldown left, capped at 1. For example, 30 of 60 ticks gives 0.5. total is
     * at least 1, so this never divides by zero.
     */
    public static float recharging(final Skill skill) {
        final int code = SkillSet.indexOf(skill);
        return code < remaining.length ? Math.min(1f, (float) remaining[code] / total[code]) : 0f;
    }

    /** Ticks since the last selection, capped at {@link #LONG_AGO}. */
    public static int sinceSelect() { return sinceSelect; }

    public static void apply(final CooldownPayload payload) {
        // Copied so tick() decrements a private array. payload.total() must be at least as long as
        // remaining.
        remaining = payload.remaining().clone();
        total = new int[remaining.length];
        for (int i = 0; i < total.length; i++) total[i] = Math.max(1, payload.total()[i]);
    }

    public static void tick() {
        // Stops at 0, never going negative.
        for (int i = 0; i < remaining.length; i++) if (remaining[i] > 0) remaining[i]--;
        if (sinceSelect < LONG_AGO) sinceSelect++;
    }

    /** Resets the cooldowns and the selection timer. */
    public static void clear() {
        remaining = new int[0];
        total = new int[0];
        sinceSelect = LONG_AGO;
    }
}

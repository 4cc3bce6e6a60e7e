package com.selvitec.magic;

/** One castable skill of a {@link SkillSet}: what the HUD, the keys and the spell engine read of it. */
public interface Skill {
    /** Path part of the skill's ids, unique within its set. */
    String id();

    /** The family name shown above the title on cast cards. */
    String tier();

    String title();

    /** RGB of the skill's card, name and titles. */
    int color();

    /** Ticks between two casts. */
    int cooldown();

    /** Ticks the spell runs. */
    int duration();

    /** Default key: 'A'-'Z' for letter keys, 0 for unbound. */
    int defaultKey();
}

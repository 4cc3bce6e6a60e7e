/*
 * Lists the five star skills with the fixed data each carries and returns that data through the
 * Skill getters. Each duration is read from its spell class, so changing a spell's DURATION
 * changes the skill's duration. Every skill shares the same tier text and a cooldown of 1200
 * ticks.
 */
package com.selvitec.star;

import com.selvitec.magic.Skill;
import com.selvitec.star.gravitia.GravitiaSpell;

/** The Shooting Star's skills: id, tier, title, color, duration, cooldown and default key. */
public enum StarSkill implements Skill {
    THE_SHOOTING_STAR("the_shooting_star", "The Shooting Star", "SS-01 · Railgun", 0xFF3348, OrbitalRailgunSpell.DURATION, 1200, 75),
    GUNGNIR("gungnir", "The Shooting Star", "SS-03 · Gungnir", 0xFF5A1F, GungnirSpell.DURATION, 1200, 73),
    /**
     * Its duration is SevenStarsSpell.DURATION, which is 560 ticks.
     */
    SEVEN_STARS("seven_stars", "The Shooting Star", "SS-04 · Seven Stars", 0xB8A8FF, SevenStarsSpell.DURATION, 1200, 85),
    TESSERACT("tesseract", "The Shooting Star", "SS-05 · Tesseract", 0x7FF0FF, TesseractSpell.DURATION, 1200, 89),
    /**
     * GRAVITIA is the only skill with a default key of 0.
     */
    GRAVITIA("gravitia", "The Shooting Star", "SS-06 · Gravitia", 0xD2C4FF, GravitiaSpell.DURATION, 1200, 0);

    public final String id;
    public final String tier;
    public final String title;
    /**
     * Colour as a 24-bit RGB integer.
     */
    public final int color;
    public final int duration;
    /** Ticks. */
    public final int cooldown;
    /** Default key code. */
    private final int defaultKey;

    StarSkill(String id, String tier, String title, int color, int duration, int cooldown, int defaultKey) {
        this.id = id;
        this.tier = tier;
        this.title = title;
        this.color = color;
        this.duration = duration;
        this.cooldown = cooldown;
        this.defaultKey = defaultKey;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String tier() {
        return tier;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int color() {
        return color;
    }

    @Override
    public int cooldown() {
        return cooldown;
    }

    @Override
    public int duration() {
        return duration;
    }

    @Override
    public int defaultKey() {
        return defaultKey;
    }
}

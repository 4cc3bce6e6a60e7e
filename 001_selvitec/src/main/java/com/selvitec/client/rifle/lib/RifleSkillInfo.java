package com.selvitec.client.rifle.lib;

import java.util.Objects;

/**
 * Static description of the rifle skill: its names, colour, timings and power curve.
 */
public final class RifleSkillInfo {
    /** The one skill this mod contributes. */
    public static final RifleSkillInfo SKILL = new RifleSkillInfo();

    /** Accent colour, 0xRRGGBB. */
    public int color() { return 0x5CF2D6; }

    /** Cooldown in ticks. */
    public int cooldown() { return 600; }

    /** Power span, logarithmic. */
    private static final Power POWER = new Power(0.1f, 10f, 1f, true, 110f);

    /** The power curve the selection menu drives. */
    public Power power() { return POWER; }

    /** Duration in ticks. */
    public int duration() { return 420; }

    /** The power above which the menu warns. */
    public float warnAbove() { return 3f; }

    /**
     * These fields repeat the strings returned by id(), tier() and title(), so each pair must be
     * changed together.
     */
    public final String skillId = "bolt_rifle";
    public final String tierName = "Bolt Rifle";
    public final String titleText = "Charged Bolt";

    public String id() { return "bolt_rifle"; }
    public String tier() { return "Bolt Rifle"; }
    public String title() { return "Charged Bolt"; }

    /**
     * The single instance, reached through SKILL or SET.
     */
    private RifleSkillInfo() {}

    /**
     * The same object as SKILL, typed as Object.
     */
    public static final Object SET = RifleSkillInfo.SKILL;
}

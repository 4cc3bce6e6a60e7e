package com.selvitec.creature.ability;

/**
 * Segment of an ability (like a stage that is always done, or a window when an
 * attack hits)
 */
public abstract class AbilitySection {
    /**
     * The role of the section, independent of whether it is instant, timed or open-ended, so a
     * Duration section can be ACTIVE or RECOVERY.
     */
    public final Type sectionType;

    protected AbilitySection(Type sectionType) {
        this.sectionType = sectionType;
    }

    /**
     * Instant sections are done immediately, like creating a projectile
     */
    public static final class Instant extends AbilitySection {
        public Instant(Type sectionType) {
            super(sectionType);
        }
    }

    /**
     * Duration sections last for a set amount of time, like region where an attack
     * hits
     */
    public static final class Duration extends AbilitySection {
        /**
         * How long the section lasts. Nothing here checks the value, so zero or negative lengths
         * are accepted.
         */
        public final int duration;

        public Duration(Type sectionType, int duration) {
            super(sectionType);
            this.duration = duration;
        }
    }

    /**
     * Infinite sections last until the ability changes state, like pointing a gun
     */
    public static final class Infinite extends AbilitySection {
        public Infinite(Type sectionType) {
            super(sectionType);
        }
    }

    /**
     * What the section does
     */
    public enum Type {
        STARTUP, ACTIVE, RECOVERY, MISC
    }
}

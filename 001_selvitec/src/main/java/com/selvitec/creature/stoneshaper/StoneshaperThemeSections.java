package com.selvitec.creature.stoneshaper;

/**
 * The Stoneshaper's theme, cut into sections: an intro, three levels of two parts that follow
 * the challenger up the pillar (with a transition before the last), an ending and outro for a
 * passed trial, and the fight.
 */
public final class StoneshaperThemeSections {
    private StoneshaperThemeSections() {}

    public enum Section {
        INTRO(false), LEVEL1_1(true), LEVEL1_2(true), LEVEL2_1(true), LEVEL2_2(true), TRANSITION(false),
        LEVEL3_1(true), LEVEL3_2(true), ENDING(false), OUTRO(false), COMBAT(true);

        private final boolean loops;

        Section(boolean loops) {
            this.loops = loops;
        }

        /** Whether the section repeats until the next one takes over. */
        public boolean loops() {
            return loops;
        }
    }

    /** Picks the section that fits the trial as it goes. */
    public static final class Director {
        /** How long the parts that do not loop play before the next one comes in, in ticks. */
        static final int INTRO_TICKS = 160, TRANSITION_TICKS = 100, ENDING_TICKS = 200;

        private Section current = Section.INTRO;
        private int ticksInSection;

        public Director() {
        }

        /** Back to the intro, as when the music begins. */
        public void start() {
            current = Section.INTRO;
            ticksInSection = 0;
        }

        /**
         * The section to switch to now, or null to stay in the current one.
         *
         * @param progress how far up the pillar the challenger is, 0 to 1
         */
        public Section tick(boolean hasBoss, float progress, boolean fighting, boolean passed) {
            ticksInSection++;
            if (!hasBoss) return null;
            Section next = next(progress, fighting, passed);
            if (next == current) return null;
            current = next;
            ticksInSection = 0;
            return next;
        }

        private Section next(float progress, boolean fighting, boolean passed) {
            if (fighting) return Section.COMBAT;
            if (passed || current == Section.ENDING || current == Section.OUTRO) {
                if (current == Section.ENDING && ticksInSection >= ENDING_TICKS) return Section.OUTRO;
                return current == Section.OUTRO ? Section.OUTRO : Section.ENDING;
            }
            if (current == Section.INTRO && ticksInSection < INTRO_TICKS) return Section.INTRO;
            Section level = forProgress(progress);
            // The last level is always entered through the transition.
            if ((level == Section.LEVEL3_1 || level == Section.LEVEL3_2)
                    && current != Section.LEVEL3_1 && current != Section.LEVEL3_2) {
                if (current != Section.TRANSITION) return Section.TRANSITION;
                if (ticksInSection < TRANSITION_TICKS) return Section.TRANSITION;
            }
            return level;
        }

        private static Section forProgress(float progress) {
            if (progress < 0.15F) return Section.LEVEL1_1;
            if (progress < 0.3F) return Section.LEVEL1_2;
            if (progress < 0.45F) return Section.LEVEL2_1;
            if (progress < 0.6F) return Section.LEVEL2_2;
            if (progress < 0.8F) return Section.LEVEL3_1;
            return Section.LEVEL3_2;
        }
    }
}

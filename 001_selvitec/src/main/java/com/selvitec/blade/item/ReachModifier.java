package com.selvitec.blade.item;

public final class ReachModifier {

    private ReachModifier() {}

    /** Reach value for a broken blade. */
    public static double BrokendReach() {
        // Half of BladeReach's 2.5.
        return 1.25;
    }

    public static double BladeReach() {
        return 2.5;
    }
}

package com.selvitec.creature.masked;

public final class SummonedTargets {
    private SummonedTargets() {}

    /** True when the killed mob was the masked summoner or one of its followers. */
    public static boolean drops(boolean isSummonerMob, boolean isFollowingSummon) {
        // Either flag on its own qualifies the kill.
        return isSummonerMob || isFollowingSummon;
    }
}

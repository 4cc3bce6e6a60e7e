package com.selvitec.creature.sunchieftain;

/**
 * Marker for entities that the leader's sunstrike does not affect.
 */
public interface LeaderSunstrikeImmune {
}

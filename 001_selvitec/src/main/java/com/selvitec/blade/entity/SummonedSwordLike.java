package com.selvitec.blade.entity;

/**
 * Marker interface for entities that represent a summoned sword.
 */
public interface SummonedSwordLike {
}

package com.selvitec.creature.ability;

import com.selvitec.creature.GeoSelvitecCreature;

/**
 * Entry for a specific type of ability, this contains a factory that can make an
 * instance of the ability and is linked to that instance
 */
public final class AbilityType<M extends GeoSelvitecCreature, T extends CreatureAbility<M>>
        implements Comparable<AbilityType<?, ?>> {
    private final Factory<M, T> factory;
    private final String name;

    public AbilityType(String name, Factory<M, T> factory) {
        this.factory = factory;
        this.name = name;
    }

    /**
     * Creates a blank T with the user set to the supplied entity
     */
    @SuppressWarnings("unchecked")
    public T makeInstance(GeoSelvitecCreature user) {
        // The cast is unchecked, so a user of the wrong creature class is not caught here. It
        // fails later, where the factory or caller uses it as M.
        return factory.create(this, (M) user);
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(AbilityType<?, ?> other) {
        // Ordering is by name alone. Two types with the same name compare as 0, while equality
        // stays by identity.
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }

    /** Factory for creating instances of the ability */
    @FunctionalInterface
    public interface Factory<M extends GeoSelvitecCreature, T extends CreatureAbility<M>> {
        T create(AbilityType<M, T> type, M user);
    }
}

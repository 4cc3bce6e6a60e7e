// Stand-in for Minecraft's Property: a named block state property with its possible values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    public Optional<T> getValue(String text) {
        for (T v : getPossibleValues()) if (getName(v).equals(text)) return Optional.of(v);
        return Optional.empty();
    }

    /** Two properties of the same name, kind and values are the same property, whichever block made them. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Property<?> p && clazz == p.clazz && name.equals(p.name)
                && getPossibleValues().equals(p.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return 31 * clazz.hashCode() + name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

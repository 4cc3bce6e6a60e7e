// Stand-in for Minecraft's StateDefinition: every state of a block, one per combination of its property values.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.state.properties.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states;

    private StateDefinition(O owner, Map<String, Property<?>> properties, Function<O, StateFactory<O, S>> factoryFor) {
        this.owner = owner;
        // Properties keep the order they were added in, which sets the order of getPossibleStates
        // and so which state any() returns, unlike Minecraft, which sorts properties by name.
        this.properties = properties;
        // Every combination of values, each state told of its neighbours through the shared table.
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> table = new HashMap<>();
        StateFactory<O, S> factory = factoryFor.apply(owner);
        List<S> list = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> c : combos) {
            S s = factory.create(owner, c, table);
            table.put(c, s);
            list.add(s);
        }
        this.states = List.copyOf(list);
    }

    public O getOwner() {
        return owner;
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public S any() {
        return states.get(0);
    }

    public Collection<Property<?>> getProperties() {
        return properties.values();
    }

    public Property<?> getProperty(String name) {
        return properties.get(name);
    }

    /** Makes one state of a definition. */
    public interface StateFactory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> table);
    }

    /** Collects a block's properties. */
    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            // No check is made on the property here, and a second property with the same name
            // replaces the first, unlike Minecraft, which rejects duplicates, bad names and
            // properties with fewer than two values.
            for (Property<?> p : props) properties.put(p.getName(), p);
            return this;
        }

        public StateDefinition<O, S> create(Function<O, StateFactory<O, S>> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}

// Stand-in for Minecraft's IntegerProperty: a whole-number block state property in a range.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    /**
     * No range check here; Minecraft throws when min is negative or max is not above min.
     */
    private IntegerProperty(String name, int min, int max) {
        super(name, Integer.class);
        this.values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}

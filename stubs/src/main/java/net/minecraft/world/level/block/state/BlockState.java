// Stand-in for Minecraft's BlockState: one block with one value per property; the same values give the same object.
package net.minecraft.world.level.block.state;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> table;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, BlockState> table) {
        this.owner = owner;
        this.values = values;
        this.table = table;
    }

    @Override
    protected Block owner() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return owner.builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Block> block) {
        return owner == block.value();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>> java.util.Optional<T> getOptionalValue(Property<T> property) {
        return java.util.Optional.ofNullable(values.get(property)).map(v -> property.getValueClass().cast(v));
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(property, value);
        BlockState s = table.get(m);
        if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        return s;
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        java.util.List<T> all = property.getPossibleValues();
        T next = all.get((all.indexOf(getValue(property)) + 1) % all.size());
        return setValue(property, next);
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    @Override
    public String toString() {
        // Lists the values as a map in braces, using each value's own toString (so enum values
        // show as constant names), unlike Minecraft, which prints name=serialized value pairs in
        // square brackets.
        return owner + (values.isEmpty() ? "" : values.toString());
    }

    /** A state as data: {"Name": block id, "Properties": {property: value}}; properties left out keep their default. */
    public static final com.mojang.serialization.Codec<BlockState> CODEC =
            com.mojang.serialization.codecs.RecordCodecBuilder.<Saved>create(i -> i.group(
                    net.minecraft.resources.Identifier.CODEC.fieldOf("Name").forGetter(Saved::name),
                    com.mojang.serialization.Codec.unboundedMap(com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.STRING)
                            .optionalFieldOf("Properties", Map.of()).forGetter(Saved::properties))
                    .apply(i, Saved::new))
            .flatXmap(Saved::toState, state -> com.mojang.serialization.DataResult.success(Saved.of(state)));

    /** A state's block id and property values, as the codec reads and writes them. */
    private record Saved(net.minecraft.resources.Identifier name, Map<String, String> properties) {
        static Saved of(BlockState state) {
            Map<String, String> props = new LinkedHashMap<>();
            state.values.forEach((p, v) -> props.put(p.getName(), name(p, v)));
            return new Saved(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()), props);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static String name(Property p, Comparable v) {
            return p.getName(v);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        com.mojang.serialization.DataResult<BlockState> toState() {
            Block block = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getValue(name);
            if (block == null) return com.mojang.serialization.DataResult.error(() -> "Unknown block " + name);
            BlockState state = block.defaultBlockState();
            for (Map.Entry<String, String> e : properties.entrySet()) {
                Property property = block.getStateDefinition().getProperty(e.getKey());
                if (property == null) continue;
                java.util.Optional value = property.getValue(e.getValue());
                if (value.isPresent()) state = state.setValue(property, (Comparable) value.get());
            }
            return com.mojang.serialization.DataResult.success(state);
        }
    }
}

// Stand-in for Minecraft's FluidState: the fluid in a block space, source or flowing.
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid type;
    private final boolean source;

    /** Property values of a mod fluid's state; empty for the game's fluids. */
    private final java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values;
    private final java.util.Map<java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, FluidState> table;

    FluidState(Fluid type, boolean source) {
        this.type = type;
        this.source = source;
        this.values = java.util.Map.of();
        this.table = java.util.Map.of();
    }

    /** One state of a mod fluid's state definition; whether it is a source the fluid decides. */
    public FluidState(Fluid type, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values,
            java.util.Map<java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>>, FluidState> table) {
        this.type = type;
        this.source = false;
        this.values = values;
        this.table = table;
    }

    public <T extends Comparable<T>> T getValue(net.minecraft.world.level.block.state.properties.Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + type);
        }
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> FluidState setValue(net.minecraft.world.level.block.state.properties.Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + type);
        }
        java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
        next.put(property, value);
        FluidState found = table.get(next);
        if (found == null) {
            throw new IllegalArgumentException("Value " + value + " is not allowed for " + property);
        }
        return found;
    }

    public boolean hasProperty(net.minecraft.world.level.block.state.properties.Property<?> property) {
        return values.containsKey(property);
    }

    /** Height in eighths of a block. */
    public int getAmount() {
        return type.getAmount(this);
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean isSource() {
        // A mod fluid's states say for themselves whether they are sources.
        if (!table.isEmpty() || type.getStateDefinition() != null) {
            return type.isSource(this);
        }
        return source && !isEmpty();
    }

    public boolean is(Fluid fluid) {
        return type == fluid;
    }

    /** The block that holds this fluid in the world: a flowing fluid's liquid block at its level. */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        return type instanceof FlowingFluid flowing ? flowing.createLegacyBlock(this)
                : net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    public float getExplosionResistance() {
        return type.getExplosionResistance();
    }

    @Override
    public String toString() {
        return type + (source ? "" : "[flowing]");
    }

    public boolean is(net.minecraft.tags.TagKey<Fluid> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.wrapAsHolder(type).is(tag);
    }
}

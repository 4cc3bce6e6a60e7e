// Stand-in for Minecraft's NbtUtils: block states (and other values) to and from NBT.
package net.minecraft.nbt;

import java.util.Map;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** {Name: "ns:block", Properties: {name: value, ...}}. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        tag.putString("Name", id == null ? "minecraft:air" : id.toString());
        Map<Property<?>, Comparable<?>> values = state.getValues();
        if (!values.isEmpty()) {
            CompoundTag props = new CompoundTag();
            values.forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }

    /** The state the tag names; air when the block is unknown, defaults for missing properties. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Identifier id = Identifier.tryParse(tag.getStringOr("Name", "minecraft:air"));
        if (id == null) {
            return Blocks.AIR.defaultBlockState();
        }
        Block block = blocks.get(ResourceKey.create(Registries.BLOCK, id)).map(h -> h.value()).orElse(null);
        if (block == null) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (String key : props.keySet()) {
            Property<?> p = block.getStateDefinition().getProperty(key);
            if (p != null) {
                state = set(state, p, props.getStringOr(key, ""));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> p, String value) {
        // A value the property does not know leaves the state unchanged and logs nothing, while
        // the game's NbtUtils logs a warning for it.
        return p.getValue(value).map(v -> state.setValue(p, v)).orElse(state);
    }
}

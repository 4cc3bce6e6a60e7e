// Stand-in for Minecraft's TypedDataComponent: one component of a map, its type with its value.
package net.minecraft.core.component;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public record TypedDataComponent<T>(DataComponentType<T> type, T value) {
    /** The value saved with the type's codec; an error for a component that is not saved. */
    public <D> DataResult<D> encodeValue(DynamicOps<D> ops) {
        if (type.codec() == null) {
            return DataResult.error(() -> "Component " + type + " is not saved");
        }
        return type.codec().encodeStart(ops, value);
    }
}

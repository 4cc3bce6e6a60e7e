/*
 * Converts Minecraft NBT tags into LuaJ values by finding a converter for the tag's class and
 * recursing into nested tags, and separately encodes a data component map into one compound tag.
 * Numeric tags become Lua numbers, compounds become string-keyed tables, lists and the three array
 * tags become 1-based sequences, and any other tag becomes a Lua string. The two public methods
 * share nothing apart from the converter map, which is only filled when the class loads.
 */
package com.selvitec.avatar.lua;

import com.mojang.serialization.DynamicOps;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CollectionTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * This class will convert Minecraft NBT tags into Lua values that can be used by the Selvitec Avatar
 * as well as convert data components.
 * */
public class NbtToLua {
    /**
     * Keyed by exact tag class; the compound and collection lambdas call convert, which reads this
     * map only when a tag is converted, so these recursive entries can refer to it while it is
     * being built.
     */
    private static final HashMap<Class<?>, Function<Tag, LuaValue>> CONVERTERS = new HashMap<>() {{
        put(ByteTag.class, tag -> LuaValue.valueOf(((ByteTag) tag).asByte().orElseThrow()));
        put(ShortTag.class, tag -> LuaValue.valueOf(((ShortTag) tag).asShort().orElseThrow()));
        put(IntTag.class, tag -> LuaValue.valueOf(((IntTag) tag).asInt().orElseThrow()));
        put(LongTag.class, tag -> LuaValue.valueOf(((LongTag) tag).asLong().orElseThrow()));
        put(FloatTag.class, tag -> LuaValue.valueOf(((FloatTag) tag).asFloat().orElseThrow()));
        put(DoubleTag.class, tag -> LuaValue.valueOf(((DoubleTag) tag).asDouble().orElseThrow()));
        put(CompoundTag.class, tag -> {
            LuaTable table = new LuaTable();
            CompoundTag compound = (CompoundTag) tag;
            for (String s : compound.keySet()) {
                table.set(s, convert(compound.get(s)));
            }
            return table;
        });
        put(ByteArrayTag.class, tag -> fromCollection((ByteArrayTag) tag));
        put(IntArrayTag.class, tag -> fromCollection((IntArrayTag) tag));
        put(LongArrayTag.class, tag -> fromCollection((LongArrayTag) tag));
        put(ListTag.class, tag -> fromCollection((ListTag) tag));
    }};

    /**
     * Numbers the children from 1 so the result is a Lua sequence: a list of three tags becomes
     * {[1]=a,[2]=b,[3]=c} and # reports 3.
     */
    private static LuaValue fromCollection(CollectionTag tag) {
        LuaTable table = new LuaTable();

        int i = 1;

        for (Tag children : tag) {
            table.set(i, convert(children));
            i++;
        }
        return table;
    }

    public static LuaValue convert(Tag tag) {
        // A null tag yields Java null rather than LuaValue.NIL.
        if (tag == null) return null;

        Class<?> clazz = tag.getClass();
        Function<Tag, LuaValue> builder = CONVERTERS.get(clazz);

        // getClass matches only the exact listed classes; a tag with no entry, such as a string
        // tag, falls back to the text from asString.
        if (builder == null) {
            return LuaValue.valueOf(tag.asString().orElse(""));
        } else {
            return builder.apply(tag);
        }
    }

    /**
     * Returns null for a null map; otherwise a compound with one entry per component that could be
     * encoded.
     */
    public static CompoundTag convertToNbt(DataComponentMap components) {
        if (components == null) return null;

        CompoundTag tag = new CompoundTag();
        DynamicOps<Tag> dynamicOps = NbtOps.INSTANCE;

        components.forEach(typedDataComponent -> {
            // result() is empty when encoding fails; such components, like those whose type has no
            // registry id, are left out instead of aborting the whole map.
            Optional<Tag> optional = typedDataComponent.encodeValue(dynamicOps).result();
            Identifier resourceLocation = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(typedDataComponent.type());

            if (optional.isPresent() && resourceLocation != null) {
                // Keys are the component type's identifier in namespace:path form.
                tag.put(resourceLocation.toString(), optional.get());
            }
        });
        return tag;
    }
}

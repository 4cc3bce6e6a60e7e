// Stand-in for Minecraft's StringRepresentable: a value with a serialized name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();

    /** A codec that writes each constant as its serialized name. */
    static <E extends Enum<E> & StringRepresentable> com.mojang.serialization.Codec<E> fromEnum(java.util.function.Supplier<E[]> values) {
        E[] all = values.get();
        java.util.Map<String, E> byName = new java.util.HashMap<>();
        for (E e : all) byName.put(e.getSerializedName(), e);
        return com.mojang.serialization.Codec.STRING.comapFlatMap(
                name -> {
                    E e = byName.get(name);
                    return e != null ? com.mojang.serialization.DataResult.success(e)
                            : com.mojang.serialization.DataResult.error(() -> "Unknown element name: " + name);
                },
                StringRepresentable::getSerializedName);
    }
}

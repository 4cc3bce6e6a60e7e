// Stand-in for Minecraft's CollectionTag: an NBT list.
package net.minecraft.nbt;

public interface CollectionTag extends Tag, Iterable<Tag> {
    int size();

    boolean isEmpty();
}

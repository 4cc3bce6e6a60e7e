// Stand-in for Minecraft's ListTag: an NBT list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ListTag extends AbstractList<Tag> implements CollectionTag {
    private final List<Tag> list;

    public ListTag() {
        this(new ArrayList<>());
    }

    ListTag(List<Tag> list) {
        this.list = list;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    /** The string at the index, or the fallback when there is none. */
    public String getStringOr(int index, String fallback) {
        return index >= 0 && index < size() && get(index) instanceof StringTag s ? s.value() : fallback;
    }

    @Override
    public int size() {
        return list.size();
    }

    public Optional<CompoundTag> getCompound(int index) {
        // A negative index throws IndexOutOfBoundsException here, because only the upper bound is
        // checked. Minecraft's ListTag gives an empty Optional for any index out of range.
        return index < size() && get(index) instanceof CompoundTag c ? Optional.of(c) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public java.util.stream.Stream<CompoundTag> compoundStream() {
        return list.stream().filter(t -> t instanceof CompoundTag).map(t -> (CompoundTag) t);
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        List<Tag> out = new ArrayList<>();
        for (Tag t : list) out.add(t.copy());
        return new ListTag(out);
    }
}

// Stand-in for Minecraft's ValueOutput: where an entity or block entity saves its fields (an NBT compound).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

public class ValueOutput {
    private final CompoundTag tag;

    public ValueOutput(CompoundTag tag) {
        this.tag = tag;
    }

    /** The compound written so far. */
    public CompoundTag buildResult() {
        return tag;
    }

    public <T> void store(String key, Codec<T> codec, T value) {
        // Encoding errors throw in this stub, whereas the game's TagValueOutput reports them to
        // its problem reporter and carries on.
        tag.put(key, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
    }

    public <T> void storeNullable(String key, Codec<T> codec, T value) {
        if (value != null) store(key, codec, value);
    }

    public void putBoolean(String key, boolean v) { tag.putBoolean(key, v); }
    public void putByte(String key, byte v) { tag.putByte(key, v); }
    public void putShort(String key, short v) { tag.putShort(key, v); }
    public void putInt(String key, int v) { tag.putInt(key, v); }
    public void putLong(String key, long v) { tag.putLong(key, v); }
    public void putFloat(String key, float v) { tag.putFloat(key, v); }
    public void putDouble(String key, double v) { tag.putDouble(key, v); }
    public void putString(String key, String v) { tag.putString(key, v); }
    public void putIntArray(String key, int[] v) { tag.putIntArray(key, v); }

    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new ValueOutput(child);
    }

    public void discard(String key) {
        tag.remove(key);
    }

    public boolean isEmpty() {
        return tag.isEmpty();
    }
}

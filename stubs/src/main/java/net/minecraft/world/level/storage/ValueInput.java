// Stand-in for Minecraft's ValueInput: where an entity or block entity reads its saved fields (an NBT compound).
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import java.util.Optional;

public class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        return t == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, t).result();
    }

    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(ValueInput::new);
    }

    public ValueInput childOrEmpty(String key) {
        return new ValueInput(tag.getCompoundOrEmpty(key));
    }

    public HolderLookup.Provider lookup() {
        // Always the empty registry access in this stub, whatever the input was read from; the
        // game's value input answers with the registry lookup it was created with.
        return RegistryAccess.EMPTY;
    }

    public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    public Optional<Long> getLong(String key) { return tag.getLong(key); }
    public Optional<String> getString(String key) { return tag.getString(key); }
    public boolean getBooleanOr(String key, boolean d) { return tag.getBooleanOr(key, d); }
    public byte getByteOr(String key, byte d) { return tag.getByteOr(key, d); }
    public short getShortOr(String key, short d) { return tag.getShortOr(key, d); }
    public int getIntOr(String key, int d) { return tag.getIntOr(key, d); }
    public long getLongOr(String key, long d) { return tag.getLongOr(key, d); }
    public float getFloatOr(String key, float d) { return tag.getFloatOr(key, d); }
    public double getDoubleOr(String key, double d) { return tag.getDoubleOr(key, d); }
    public String getStringOr(String key, String d) { return tag.getStringOr(key, d); }
    public Optional<int[]> getIntArray(String key) { return tag.getIntArray(key); }
}

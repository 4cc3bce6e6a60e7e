// Stand-in for Minecraft's TagValueInput: a value input reading from an NBT compound.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput extends ValueInput {
    private TagValueInput(CompoundTag tag) {
        super(tag);
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(tag);
    }
}

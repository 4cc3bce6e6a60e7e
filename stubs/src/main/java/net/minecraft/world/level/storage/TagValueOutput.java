// Stand-in for Minecraft's TagValueOutput: a value output that writes into a fresh NBT compound.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput extends ValueOutput {
    private TagValueOutput(CompoundTag tag) {
        super(tag);
    }

    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(new CompoundTag());
    }
}

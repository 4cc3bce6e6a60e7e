// Stand-in for Minecraft's CommandBuildContext: the registries command arguments look things up in.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

import java.util.Optional;

public interface CommandBuildContext extends HolderLookup.Provider {
    /**
     * This stub has no feature flags, while Minecraft's version also filters lookups by enabled
     * features.
     */
    static CommandBuildContext simple(RegistryAccess registries) {
        return new CommandBuildContext() {
            @Override
            public <T> Optional<? extends HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                return registries.lookup(key);
            }
        };
    }
}

// Stand-in for Minecraft's FluidTags: tags of fluids; members come from data tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.material.Fluid;

public interface FluidTags {
    TagKey<Fluid> WATER = create("water");
    TagKey<Fluid> LAVA = create("lava");

    private static TagKey<Fluid> create(String name) {
        return TagKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name));
    }
}

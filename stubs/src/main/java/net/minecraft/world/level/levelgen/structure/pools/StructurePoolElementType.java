// Stand-in for Minecraft's StructurePoolElementType: the registered codec of a kind of pool element.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructurePoolElementType<P extends StructurePoolElement> {
    MapCodec<P> codec();
}

// Stand-in for Minecraft's StructureSet: structures placed together by one placement rule (data driven).
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Holder;

import java.util.List;

public record StructureSet(List<Holder<Structure>> structures) {
}

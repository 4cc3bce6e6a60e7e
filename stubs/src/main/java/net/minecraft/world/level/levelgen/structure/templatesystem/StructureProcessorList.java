// Stand-in for Minecraft's StructureProcessorList: a data-driven list of processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

public record StructureProcessorList(List<StructureProcessor> list) {
    public static final StructureProcessorList EMPTY = new StructureProcessorList(List.of());
}

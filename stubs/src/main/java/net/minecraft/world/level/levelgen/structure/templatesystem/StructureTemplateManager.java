// Stand-in for Minecraft's StructureTemplateManager: templates by id (the stand-in knows none until one is added).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

    public StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, k -> new StructureTemplate());
    }

    public Optional<StructureTemplate> get(Identifier id) {
        return Optional.ofNullable(templates.get(id));
    }
}

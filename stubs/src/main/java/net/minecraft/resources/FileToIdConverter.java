// Stand-in for Minecraft's FileToIdConverter: maps folder/name.ext files to ids and back.
package net.minecraft.resources;

import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import java.util.List;
import java.util.Map;

public class FileToIdConverter {
    private final String prefix;
    private final String extension;

    public FileToIdConverter(String prefix, String extension) {
        this.prefix = prefix;
        this.extension = extension;
    }

    public static FileToIdConverter json(String folder) {
        return new FileToIdConverter(folder, ".json");
    }

    public Identifier idToFile(Identifier id) {
        return id.withPath(prefix + "/" + id.getPath() + extension);
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return file.withPath(path.substring(prefix.length() + 1, path.length() - extension.length()));
    }

    public Map<Identifier, Resource> listMatchingResources(ResourceManager manager) {
        return manager.listResources(prefix, id -> id.getPath().endsWith(extension));
    }

    public Map<Identifier, List<Resource>> listMatchingResourceStacks(ResourceManager manager) {
        return manager.listResourceStacks(prefix, id -> id.getPath().endsWith(extension));
    }
}

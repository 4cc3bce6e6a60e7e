// Stand-in for Minecraft's ResourceManager: finds pack files by id, or all under a folder.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<Resource> getResource(Identifier id);

    /** The resource under the id; a missing one fails with FileNotFoundException. */
    default Resource getResourceOrThrow(Identifier id) throws java.io.FileNotFoundException {
        return getResource(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString()));
    }

    List<Resource> getResourceStack(Identifier id);

    /** Files under folder in every namespace, by id (namespace:folder/...); the filter sees each id. */
    Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter);

    Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter);

    /** Opens the resource's stream, or throws when there is none. */
    default java.io.InputStream open(Identifier id) throws java.io.IOException {
        return getResourceOrThrow(id).open();
    }
}

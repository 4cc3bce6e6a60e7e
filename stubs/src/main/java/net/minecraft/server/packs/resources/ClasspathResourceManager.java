// Stand-in for Minecraft's pack resource manager: reads assets/ or data/ files from every classpath folder and jar.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Each classpath folder or jar holding assets/ or data/ counts as one pack, stacked in
 * class-loader order with no pack list or filters, so the last root found wins getResource, where
 * the game follows the selected pack order.
 */
public class ClasspathResourceManager implements ResourceManager {
    /** Every file found, by id, each with the resources of the packs (classpath roots) that hold it. */
    private final Map<Identifier, List<Resource>> files = new TreeMap<>();

    public ClasspathResourceManager(PackType type) {
        String root = type.getDirectory();
        try {
            Enumeration<URL> roots = ClasspathResourceManager.class.getClassLoader().getResources(root);
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    scanFolder(Paths.get(url.toURI()));
                } else if ("jar".equals(url.getProtocol())) {
                    scanJar(((JarURLConnection) url.openConnection()).getJarFileURL(), root);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void scanFolder(Path base) throws IOException {
        try (Stream<Path> walk = Files.walk(base)) {
            for (Path p : walk.filter(Files::isRegularFile).toList()) {
                String rel = base.relativize(p).toString().replace('\\', '/');
                add(rel, base.toString(), () -> Files.newInputStream(p));
            }
        }
    }

    private void scanJar(URL jarUrl, String root) throws IOException {
        Path jarPath;
        try {
            jarPath = Paths.get(jarUrl.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (JarFile jar = new JarFile(jarPath.toFile())) {
            for (JarEntry e : java.util.Collections.list(jar.entries())) {
                if (e.isDirectory() || !e.getName().startsWith(root + "/")) continue;
                String name = e.getName();
                add(name.substring(root.length() + 1), jarPath.toString(), () -> {
                    JarFile j = new JarFile(jarPath.toFile());
                    java.io.InputStream in = j.getInputStream(j.getEntry(name));
                    return new java.io.FilterInputStream(in) {
                        @Override
                        public void close() throws IOException {
                            super.close();
                            j.close();
                        }
                    };
                });
            }
        }
    }

    /** rel is namespace/path. */
    private void add(String rel, String pack, Resource.IoSupplier<java.io.InputStream> open) {
        int slash = rel.indexOf('/');
        if (slash <= 0) return;
        Identifier id = Identifier.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
        if (id != null) files.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, open));
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new TreeSet<>();
        for (Identifier id : files.keySet()) out.add(id.getNamespace());
        return out;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = files.get(id);
        return stack == null ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(Identifier id) {
        return files.getOrDefault(id, List.of());
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new LinkedHashMap<>();
        listResourceStacks(folder, filter).forEach((id, stack) -> out.put(id, stack.get(stack.size() - 1)));
        return out;
    }

    @Override
    public Map<Identifier, List<Resource>> listResourceStacks(String folder, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> out = new LinkedHashMap<>();
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        files.forEach((id, stack) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, stack);
        });
        return out;
    }
}

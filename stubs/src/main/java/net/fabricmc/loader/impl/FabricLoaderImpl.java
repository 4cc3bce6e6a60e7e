// Stand-in for Fabric's loader: finds every fabric.mod.json on the classpath and runs the mods' entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** Mods by id, each with its fabric.mod.json. */
    private final Map<String, Mod> mods = new TreeMap<>();
    private final Path gameDir = Path.of(System.getProperty("fabric.gameDir", "target/game")).toAbsolutePath();

    private FabricLoaderImpl() {
    }

    /** One mod read from its fabric.mod.json. */
    private record Mod(String id, String name, JsonObject json) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public net.fabricmc.loader.api.Version getVersion() {
            String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
            return () -> version;
        }
    }

    /** Reads every fabric.mod.json on the classpath; once. */
    public synchronized void discoverMods() {
        if (!mods.isEmpty()) return;
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    String id = json.get("id").getAsString();
                    // A second fabric.mod.json with the same id replaces the first here, where
                    // Fabric's loader refuses duplicate mod ids.
                    mods.put(id, new Mod(id, json.has("name") ? json.get("name").getAsString() : id, json));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Makes each mod's entrypoint classes of a kind ("main", "client") and hands them to run, mod by mod. */
    public <T> void invokeEntrypoints(String key, Class<T> type, Consumer<? super T> run) {
        for (Mod mod : mods.values()) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                String className = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                System.out.println("Initialising " + mod.id() + " (" + key + "): " + className);
                run.accept(type.cast(instantiate(className)));
            }
        }
    }

    private static Object instantiate(String className) {
        try {
            // This stub only calls a no-argument constructor and ignores an "adapter" field.
            // Fabric's default adapter also accepts Class::member references.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }

    /** The mixin configs the mods name; the stand-in does not apply them. */
    public List<String> mixinConfigs() {
        List<String> out = new ArrayList<>();
        for (Mod mod : mods.values()) {
            JsonElement m = mod.json().get("mixins");
            if (m == null) continue;
            for (JsonElement e : m.getAsJsonArray()) {
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    @Override
    public boolean isModLoaded(String id) {
        // Only mods with a fabric.mod.json on the classpath count here. Fabric also reports
        // built-in mods such as minecraft and java.
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods.values());
    }

    @Override
    public EnvType getEnvironmentType() {
        // This stub always returns CLIENT, where Fabric reports the side that is actually running.
        return EnvType.CLIENT;
    }

    @Override
    public Path getGameDir() {
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path config = gameDir.resolve("config");
        try {
            Files.createDirectories(config);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // This stub always returns false, where Fabric returns true in a development launch.
        return false;
    }
}

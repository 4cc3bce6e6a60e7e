// Stand-in for Minecraft's ServerAdvancementManager: advancements by id, read on first use from data/<ns>/advancement/<path>.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAdvancementManager {
    private final Map<Identifier, Optional<AdvancementHolder>> advancements = new ConcurrentHashMap<>();

    /** The advancement, or null when no data defines it. */
    public AdvancementHolder get(Identifier id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values().stream().flatMap(Optional::stream).toList();
    }

    private static Optional<AdvancementHolder> load(Identifier id) {
        String path = "/data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Set<String> criteria = new LinkedHashSet<>();
            if (json.has("criteria")) criteria.addAll(json.getAsJsonObject("criteria").keySet());
            Optional<Identifier> parent = json.has("parent") ? Optional.of(Identifier.parse(json.get("parent").getAsString())) : Optional.empty();
            return Optional.of(new AdvancementHolder(id, new Advancement(parent, criteria)));
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}

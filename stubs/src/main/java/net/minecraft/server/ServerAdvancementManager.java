// Stand-in for Minecraft's ServerAdvancementManager: advancements by id, read on first use from data/<ns>/advancement/<path>.json on the classpath.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAdvancementManager {
    private final Map<Identifier, Optional<AdvancementHolder>> advancements = new ConcurrentHashMap<>();
    /** The criteria that name each trigger id, as (advancement, criterion name); filled by readAll. */
    private final Map<Identifier, List<Map.Entry<AdvancementHolder, String>>> criteriaByTrigger = new ConcurrentHashMap<>();

    /** Reads every data/<ns>/advancement/ file when the server starts or reloads, so a fired trigger finds the criteria that name it. */
    public void readAll(ResourceManager manager) {
        // Only the trigger index is cleared. Advancements that get has cached are kept, so a
        // reload does not read them again.
        criteriaByTrigger.clear();
        FileToIdConverter files = FileToIdConverter.json("advancement");
        files.listMatchingResources(manager).forEach((file, resource) -> {
            AdvancementHolder holder = get(files.fileToId(file));
            if (holder == null || holder.value().criteria().isEmpty()) return;
            try (Reader in = resource.openAsReader()) {
                JsonObject criteria = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("criteria");
                criteria.entrySet().forEach(c -> criteriaByTrigger.computeIfAbsent(Identifier.parse(
                        c.getValue().getAsJsonObject().get("trigger").getAsString()), t -> new ArrayList<>()).add(Map.entry(holder, c.getKey())));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Meets, for the player, each criterion that names the trigger. */
    public void award(ServerPlayer player, Identifier trigger) {
        // Every criterion that names the trigger is met, whatever its conditions. Minecraft meets
        // a criterion only when the trigger's conditions match.
        criteriaByTrigger.getOrDefault(trigger, List.of()).forEach(c -> player.getAdvancements().award(c.getKey(), c.getValue()));
    }

    /** The advancement, or null when no data defines it. */
    public AdvancementHolder get(Identifier id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        // Lists only the advancements fetched so far through get or readAll, not every file in the
        // data.
        return advancements.values().stream().flatMap(Optional::stream).toList();
    }

    private static Optional<AdvancementHolder> load(Identifier id) {
        String path = "/data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        // Reads straight from the classpath rather than from the data packs of the resource
        // manager. A file that fails to parse gives no advancement.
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

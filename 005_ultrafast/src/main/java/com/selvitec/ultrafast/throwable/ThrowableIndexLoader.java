package com.selvitec.ultrafast.throwable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.ultrafast.UltraFast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Carrega o indice de throwables: um JSON por throwable em
 * {@code ultrafast/throwable/<id>.json}, cada um com {@code {type, name, data}};
 * o id vem do nome do arquivo.
 */
public final class ThrowableIndexLoader extends SimplePreparableReloadListener<Map<Identifier, ThrowableIndex>> {

    public static final Identifier ID = Identifier.fromNamespaceAndPath("selvitec", "ultrafast/throwable_index");

    /**
     * Maps data/<ns>/ultrafast/throwable/<path>.json to <ns>:<path>. For example,
     * data/selvitec/ultrafast/throwable/frag.json becomes selvitec:frag.
     */
    private static final FileToIdConverter FILES = FileToIdConverter.json("ultrafast/throwable");

    /** Valores do campo {@code type} do indice de throwables. */
    public static final String TYPE_EXPLODE = "selvitec:explode";
    public static final String TYPE_DAZZLE = "selvitec:dazzle";
    public static final String TYPE_HAZE = "selvitec:haze";

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * prepare runs off the server thread. apply swaps in a whole immutable map, so readers see
     * either the old index or the new one, never a partial one. Before the first reload, the index
     * is empty.
     */
    private static volatile Map<Identifier, ThrowableIndex> index = Map.of();

    /**
     * @param id identificador do throwable
     * @return o indice correspondente, se existir
     */
    public static Optional<ThrowableIndex> get(Identifier id) {
        return Optional.ofNullable(index.get(id));
    }

    @Override
    protected Map<Identifier, ThrowableIndex> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, ThrowableIndex> out = new HashMap<>();
        // Each file has its own try block, so a bad file is logged and skipped while the rest
        // still load. RuntimeException covers a missing field, a root that is not an object, and
        // Gson errors.
        for (Map.Entry<Identifier, Resource> entry : FILES.listMatchingResources(manager).entrySet()) {
            Identifier id = FILES.fileToId(entry.getKey());
            try (var reader = entry.getValue().openAsReader()) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                ThrowableIndex parsed = parse(id, root);
                if (parsed != null) {
                    out.put(id, parsed);
                }
            } catch (IOException | RuntimeException e) {
                UltraFast.LOGGER.error("Skipping throwable {}: {}", id, e.toString());
            }
        }
        return out;
    }

    @Override
    protected void apply(Map<Identifier, ThrowableIndex> prepared, ResourceManager manager, ProfilerFiller profiler) {
        // Map.copyOf rejects null values. The check before put keeps skipped types out of the map.
        index = Map.copyOf(prepared);
    }

    /**
     * Monta o indice a partir do JSON, escolhendo o subtipo de dado pelo campo
     * {@code type}. Tipo desconhecido e ignorado (com aviso) em vez de derrubar
     * o carregamento inteiro dos demais.
     *
     * @param id   identificador vindo do nome do arquivo
     * @param root conteudo do JSON
     * @return o indice, ou {@code null} se o tipo for desconhecido
     */
    static ThrowableIndex parse(Identifier id, JsonObject root) {
        // A missing "type" or "name" throws here, and prepare catches it. A missing "data" makes
        // fromJson return null, so the index is built with null data.
        String type = root.get("type").getAsString();
        String name = root.get("name").getAsString();
        JsonElement data = root.get("data");
        ThrowableData parsed;
        if (TYPE_EXPLODE.equals(type)) {
            parsed = GSON.fromJson(data, ExplodeThrowableData.class);
        } else if (TYPE_DAZZLE.equals(type)) {
            parsed = GSON.fromJson(data, DazzleThrowableData.class);
        } else if (TYPE_HAZE.equals(type)) {
            parsed = GSON.fromJson(data, HazeThrowableData.class);
        } else {
            // An unknown type returns null instead of throwing, so only a warning is logged.
            UltraFast.LOGGER.warn("Throwable {} has an unknown type {}: skipped", id, type);
            return null;
        }
        return new ThrowableIndex(id, type, name, parsed);
    }
}

package com.selvitec.avatar.parsers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.nbt.CompoundTag;

/**
 * Reads an avatar's {@code avatar.json} or {@code avatar.jsonc}. Gson reads leniently, so the
 * comments that a {@code .jsonc} file may hold are skipped.
 */
public final class AvatarMetadataParser {
    private AvatarMetadataParser() {
    }

    /** What avatar.json says about the avatar. */
    public static final class Metadata {
        public String name = "";
        public String author = "";
        public String version = "";
        public String description = "";
        /** The {@code loadOptions} object, empty when the file has none; handed to the model parser. */
        public JsonObject loadOptions = new JsonObject();
    }

    /**
     * @throws IllegalArgumentException when the text is not a JSON object
     */
    public static Metadata read(String text) {
        JsonElement root;
        try {
            root = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("avatar.json is not JSON: " + e.getMessage(), e);
        }
        if (!root.isJsonObject()) {
            throw new IllegalArgumentException("avatar.json must hold one JSON object");
        }
        JsonObject json = root.getAsJsonObject();
        Metadata metadata = new Metadata();
        metadata.name = string(json, "name");
        metadata.author = string(json, "author");
        metadata.version = string(json, "version");
        metadata.description = string(json, "description");
        if (json.has("loadOptions") && json.get("loadOptions").isJsonObject()) {
            metadata.loadOptions = json.getAsJsonObject("loadOptions");
        }
        return metadata;
    }

    /**
     * The metadata as NBT. A null metadata is read from {@code text} first; a blank name falls back
     * to the folder's name.
     */
    public static CompoundTag parse(Metadata metadata, String text, String folderName) {
        Metadata source = metadata == null ? read(text) : metadata;
        CompoundTag tag = new CompoundTag();
        tag.putString("name", source.name.isBlank() ? folderName : source.name);
        tag.putString("author", source.author);
        tag.putString("version", source.version);
        tag.putString("description", source.description);
        return tag;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}

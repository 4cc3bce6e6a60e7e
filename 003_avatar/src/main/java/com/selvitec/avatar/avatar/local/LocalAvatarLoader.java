/*
 * Turns an avatar folder on disk into in-memory data: minified Lua sources keyed by dotted path,
 * metadata NBT, model NBT keyed by file name and a flat list of animations. read does all the file
 * access and parsing. loadAvatar calls read and builds an Avatar whose Lua runtime gets only the
 * scripts, then initialises that runtime with no auto-script list.
 */
package com.selvitec.avatar.avatar.local;

import com.selvitec.avatar.SelvitecMod;
import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.lua.SelvitecLuaRuntime;
import com.selvitec.avatar.parsers.AvatarMetadataParser;
import com.selvitec.avatar.parsers.BlockbenchParser;
import com.selvitec.avatar.parsers.LuaScriptParser;
import com.selvitec.avatar.parsers.ModelParseResult;
import com.selvitec.avatar.utils.IOUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** Reads a local avatar folder from disk into transient in-memory representation. */
public final class LocalAvatarLoader {
    private LocalAvatarLoader() {
    }

    /** Contents read from a local avatar directory. */
    public record Loaded(Map<String, String> scripts, CompoundTag metadata, CompoundTag models, ListTag animations) {
    }

    /**
     * Reads and minifies the scripts, reads the metadata and parses every model file of an avatar folder, in sorted
     * order, without creating live model parts or Lua state.
     */
    public static Loaded read(Path requested) throws IOException {
        // toRealPath resolves links and throws an IOException when the folder does not exist, so
        // every later path and the script-name prefix come from the resolved form.
        Path folder = requested.toRealPath();
        Map<String, String> scripts = new HashMap<>();
        List<Path> files = IOUtils.getFilesByExtension(folder, ".lua");
        String pathPrefix = folder + folder.getFileSystem().getSeparator();

        for (Path script : files) {
            // Strips the folder prefix, turns either separator into dots and then drops the
            // four-character .lua suffix, so <folder>/scripts/main.lua becomes scripts.main.
            String name = script.toString().replaceFirst(Pattern.quote(pathPrefix), "").replaceAll("[/\\\\]", ".");
            name = name.substring(0, name.length() - 4);
            ByteArrayTag minified = LuaScriptParser.parseScript(name, IOUtils.readFile(script));
            scripts.put(name, new String(minified.getAsByteArray(), StandardCharsets.UTF_8));
        }

        Path metaJsonc = folder.resolve("avatar.jsonc");
        Path metaJson = folder.resolve("avatar.json");
        // avatar.jsonc takes precedence; avatar.json is read only when no .jsonc file exists.
        String metaText = Files.exists(metaJsonc) ? IOUtils.readFile(metaJsonc) : IOUtils.readFile(metaJson);
        AvatarMetadataParser.Metadata metadata = AvatarMetadataParser.read(metaText);
        CompoundTag metaNbt = AvatarMetadataParser.parse(metadata, metaText, IOUtils.getFileNameOrEmpty(folder));

        CompoundTag models = new CompoundTag();
        ListTag animations = new ListTag();
        BlockbenchParser parser = new BlockbenchParser();
        List<Path> modelFiles;
        try (Stream<Path> walk = Files.walk(folder)) {
            // Hidden and non-regular files are skipped, and the extension match ignores case.
            // Sorting fixes the order in which models are stored and animations appended.
            modelFiles = walk.filter(f -> Files.isRegularFile(f) && !IOUtils.isHidden(f))
                    .filter(f -> f.toString().toLowerCase(Locale.US).endsWith(".bbmodel")).sorted().toList();
        }
        for (Path file : modelFiles) {
            String name = IOUtils.getFileNameOrEmpty(file);
            // Drops the eight characters of .bbmodel, so skin.bbmodel gets the key skin. Files
            // with the same name in different subfolders share a key: the later one in sorted
            // order replaces the earlier model, while both add their animations.
            String key = name.substring(0, name.length() - 8);
            // Any failure, checked or not, is rethrown as an IOException. The message names the
            // model, the folder, the file and whether textures/skin.png exists, and the original
            // exception is kept as the cause.
            try {
                ModelParseResult data = parser.parseModel(folder, file, IOUtils.readFile(file), key, "", metadata.loadOptions);
                models.put(key, data.modelNbt());
                animations.addAll(data.animationList());
            } catch (Exception e) {
                // Re-thrown with path context.
                throw new IOException("Could not read the model " + name + " (folder " + folder + ", texture exists "
                        + Files.exists(folder.resolve("textures").resolve("skin.png")) + ", model " + file + "): " + e, e);
            }
        }
        return new Loaded(scripts, metaNbt, models, animations);
    }

    public static Avatar loadAvatar(Path folder, UUID owner) throws IOException {
        Loaded loaded = read(folder);
        Avatar avatar = new Avatar(owner);
        SelvitecLuaRuntime runtime = new SelvitecLuaRuntime(avatar, loaded.scripts());
        runtime.init(null);
        SelvitecMod.debug("Loaded local avatar from {} with {} scripts", folder, loaded.scripts().size());
        return avatar;
    }

}

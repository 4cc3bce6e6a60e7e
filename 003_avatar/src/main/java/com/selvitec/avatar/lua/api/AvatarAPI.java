/*
 * Exposes facts about an avatar to scripts: the owner from the Avatar passed at construction, and
 * name, version, author and description read from avatar.json in the currently selected folder.
 * The owner comes from the constructor argument while the other getters follow whatever folder is
 * selected at call time. Each metadata getter rereads and reparses the file, and every failure
 * path yields "" instead of an error.
 */
package com.selvitec.avatar.lua.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.client.AvatarSelection;
import com.selvitec.avatar.lua.LuaWhitelist;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The avatar it is running on. */
@LuaWhitelist
public class AvatarAPI
{
    private final Avatar owner;

    public AvatarAPI(Avatar owner)
    {
        this.owner = owner;
    }

    @LuaWhitelist
    public String getOwner()
    {
        return this.owner.owner.toString();
    }

    @LuaWhitelist
    public String getName()
    {
        return field("name");
    }

    @LuaWhitelist
    public String getVersion()
    {
        return field("version");
    }

    @LuaWhitelist
    public String getAuthor()
    {
        return field("author");
    }

    @LuaWhitelist
    public String getDescription()
    {
        return field("description");
    }

    /** One string field of avatar.json, or "" when it is not there. */
    private static String field(String key)
    {
        Path folder = AvatarSelection.currentFolder();

        if (folder == null)
        {
            return "";
        }

        Path file = folder.resolve("avatar.json");

        try
        {
            // Files over 16384 bytes are refused before reading, so a large file is never loaded.
            if (!Files.isRegularFile(file) || Files.size(file) > 16384L)
            {
                return "";
            }

            // A root that is not a JSON object makes getAsJsonObject throw, which the catch below
            // turns into "".
            JsonObject json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();

            // Arrays and objects under the key count as missing; a number or boolean comes back as
            // its string form.
            if (!json.has(key) || !json.get(key).isJsonPrimitive())
            {
                return "";
            }

            String value = json.get(key).getAsString();

            // Values are cut to the first 256 characters, so a 300 character name returns only
            // 256.
            return value.length() > 256 ? value.substring(0, 256) : value;
        }
        catch (IOException | RuntimeException e)
        {
            return "";
        }
    }
}

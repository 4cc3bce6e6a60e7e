/*
 * Stores small per avatar settings for scripts as key=value lines in the "config" entry of the
 * selected avatar's data. Every operation rereads the whole entry through read(), and each change
 * rewrites all of it through write(), so there is no cache that can go stale. The key pattern and
 * the single line rule on values keep the format parseable: a key never holds '=', a value never
 * holds a line break.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarData;
import com.selvitec.avatar.client.AvatarSelection;
import com.selvitec.avatar.lua.LuaWhitelist;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The per avatar configuration: a list of named string values, stored as
 * key=value lines in the avatar's data.
 */
@LuaWhitelist
public class ConfigAPI
{
    public static final int MAX_KEYS = 32;
    public static final int MAX_VALUE_CHARS = 256;

    /**
     * Keys have no '=' or line break, so the first '=' on a stored line always ends the key.
     */
    private static final Pattern KEY = Pattern.compile("[A-Za-z0-9_-]{1,32}");
    private static final String ENTRY = "config";

    @LuaWhitelist
    public ConfigAPI set(String key, String value)
    {
        if (!KEY.matcher(key).matches())
        {
            throw new IllegalArgumentException("a config key is 1 to 32 letters, digits, _ or -; this is not one");
        }

        if (value.length() > MAX_VALUE_CHARS || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
        {
            throw new IllegalArgumentException("a config value is at most " + MAX_VALUE_CHARS + " characters on one line");
        }

        Map<String, String> entries = read();

        // The limit applies only to new keys; overwriting one of 32 existing keys still succeeds.
        if (!entries.containsKey(key) && entries.size() >= MAX_KEYS)
        {
            throw new IllegalStateException("the avatar has " + MAX_KEYS + " config keys already");
        }

        entries.put(key, value);
        // The whole map is written back; insertion order is kept, so an updated key stays where it
        // was.
        write(entries);

        return this;
    }

    @LuaWhitelist
    public String get(String key)
    {
        // A missing key and a key set to "" both give "".
        return read().getOrDefault(key, "");
    }

    @LuaWhitelist
    public ConfigAPI remove(String key)
    {
        Map<String, String> entries = read();

        // Removing an absent key is not an error; the entry is still rewritten unchanged.
        entries.remove(key);
        write(entries);

        return this;
    }

    /** How many config keys are set. */
    @LuaWhitelist
    public int count()
    {
        return read().size();
    }

    private static Path folder()
    {
        Path folder = AvatarSelection.currentFolder();

        if (folder == null)
        {
            throw new IllegalStateException("no avatar is chosen, so there is no config");
        }

        return folder;
    }

    private static Map<String, String> read()
    {
        // LinkedHashMap keeps file order so write() reproduces the lines in the same order.
        Map<String, String> entries = new LinkedHashMap<>();

        try
        {
            // An empty entry splits to one empty string, which has no '=' and so yields an empty
            // map.
            for (String line : AvatarData.load(folder(), ENTRY).split("\n"))
            {
                int at = line.indexOf('=');

                // Lines with no '=' or starting with '=' are skipped; for "a=b=c" the key is "a"
                // and the value "b=c". A later duplicate key overwrites an earlier one.
                if (at > 0)
                {
                    entries.put(line.substring(0, at), line.substring(at + 1));
                }
            }
        }
        catch (IOException e)
        {
            // I/O failures become IllegalStateException so the script sees a plain error message.
            throw new IllegalStateException("the config could not be read: " + e.getMessage());
        }

        return entries;
    }

    private static void write(Map<String, String> entries)
    {
        StringBuilder text = new StringBuilder();

        for (Map.Entry<String, String> entry : entries.entrySet())
        {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }

        try
        {
            AvatarData.save(folder(), ENTRY, text.toString());
        }
        catch (IOException e)
        {
            throw new IllegalStateException("the config could not be written: " + e.getMessage());
        }
    }
}

package com.selvitec.avatar.lua.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvitec.avatar.lua.LuaWhitelist;

import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Reading a JSON string into a Lua value. Only parsing: there is no helper for
 * writing JSON back.
 *
 * <p>Objects become string keyed Lua tables, arrays become integer keyed tables,
 * and booleans, numbers, strings, and {@code nil} come through as their Lua
 * equivalents. The input is bounded so a hostile string cannot build a huge
 * table in one call.
 */
@LuaWhitelist
public class JsonAPI
{
    /** The most characters one parse call accepts. */
    public static final int MAX_CHARS = 16_384;
    /** The deepest nesting a parsed value can have. */
    public static final int MAX_DEPTH = 8;

    /** A Lua value for a JSON string, or an error for JSON that is not valid. */
    @LuaWhitelist
    public LuaValue parse(String text)
    {
        // Length counts UTF-16 characters, not bytes.
        if (text.length() > MAX_CHARS)
        {
            throw new IllegalArgumentException("a JSON text is at most " + MAX_CHARS + " characters, not " + text.length());
        }

        JsonElement element;

        try
        {
            // Gson's parseString reads leniently, so some text that is not strict JSON, such as
            // unquoted strings, is still accepted.
            element = JsonParser.parseString(text);
        }
        catch (RuntimeException e)
        {
            // Gson reports syntax errors as runtime exceptions, which are reworded here as
            // argument errors.
            throw new IllegalArgumentException("the text is not JSON: " + e.getMessage());
        }

        // Depth counts containers: a scalar is 0, [] is 1 and {"a":[1]} is 2, so at most 8
        // containers can nest.
        if (depth(element) > MAX_DEPTH)
        {
            throw new IllegalArgumentException("the JSON nests deeper than " + MAX_DEPTH + " levels");
        }

        return toLua(element);
    }

    private static int depth(JsonElement element)
    {
        if (element.isJsonArray())
        {
            int deepest = 0;

            for (JsonElement child : element.getAsJsonArray())
            {
                deepest = Math.max(deepest, depth(child));
            }

            return deepest + 1;
        }

        if (element.isJsonObject())
        {
            int deepest = 0;

            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet())
            {
                deepest = Math.max(deepest, depth(entry.getValue()));
            }

            return deepest + 1;
        }

        return 0;
    }

    private static LuaValue toLua(JsonElement element)
    {
        if (element == null || element.isJsonNull())
        {
            return LuaValue.NIL;
        }

        if (element.isJsonPrimitive())
        {
            if (element.getAsJsonPrimitive().isBoolean())
            {
                return LuaValue.valueOf(element.getAsBoolean());
            }

            if (element.getAsJsonPrimitive().isNumber())
            {
                // Every number becomes a double, so integers beyond 2^53 lose precision.
                return LuaValue.valueOf(element.getAsDouble());
            }

            // Any other primitive is a string.
            return LuaValue.valueOf(element.getAsString());
        }

        if (element.isJsonArray())
        {
            JsonArray array = element.getAsJsonArray();
            LuaTable table = new LuaTable();

            for (int i = 0; i < array.size(); i++)
            {
                // Lua arrays start at 1, so JSON index 0 becomes key 1; a null element sets nil,
                // leaving a hole that can end the # length early.
                table.set(i + 1, toLua(array.get(i)));
            }

            return table;
        }

        JsonObject object = element.getAsJsonObject();
        LuaTable table = new LuaTable();

        for (Map.Entry<String, JsonElement> entry : object.entrySet())
        {
            // A key whose value is null ends up absent from the table.
            table.set(entry.getKey(), toLua(entry.getValue()));
        }

        return table;
    }
}

/*
 * Lets scripts ask whether a game key binding with a given name exists and whether it is held now.
 * Both calls scan the client's binding list through find(), which gives null when options are not
 * loaded or no name matches.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/** The game's key bindings, read only. */
@LuaWhitelist
public class KeybindsAPI
{
    @LuaWhitelist
    public boolean has(String name)
    {
        // Gives false both for an unknown name and before options exist.
        return find(name) != null;
    }

    /** Whether the named binding is held right now. */
    @LuaWhitelist
    public boolean isDown(String name)
    {
        KeyMapping mapping = find(name);

        if (mapping == null)
        {
            // Unlike has(), an unknown name here is an error.
            throw new IllegalArgumentException("the game has no key binding named " + name);
        }

        return mapping.isDown();
    }

    private static KeyMapping find(String name)
    {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.options == null)
        {
            return null;
        }

        // Linear scan with an exact, case sensitive name match; the first match wins.
        for (KeyMapping mapping : minecraft.options.keyMappings)
        {
            if (mapping.getName().equals(name))
            {
                return mapping;
            }
        }

        return null;
    }
}

/*
 * Reports the client's frame rate, window size in pixels and game version name to scripts, each
 * read live from the running client on every call.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;

/** Read only facts about the game and window. */
@LuaWhitelist
public class ClientInfoAPI
{
    @LuaWhitelist
    public int fps()
    {
        return Minecraft.getInstance().getFps();
    }

    @LuaWhitelist
    public int windowWidth()
    {
        return Minecraft.getInstance().getWindow().getWidth();
    }

    @LuaWhitelist
    public int windowHeight()
    {
        return Minecraft.getInstance().getWindow().getHeight();
    }

    @LuaWhitelist
    public String gameVersion()
    {
        return SharedConstants.getCurrentVersion().name();
    }
}

package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.avatar.Avatar;
import com.selvitec.avatar.lua.LuaWhitelist;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * The host role, and the session facts that need no data.
 */
@LuaWhitelist
public class HostAPI
{
    private final Avatar owner;

    public HostAPI(Avatar owner)
    {
        this.owner = owner;
    }

    /** Always true. */
    @LuaWhitelist
    public boolean isHost()
    {
        return true;
    }

    /** Whether this client owns an integrated (single-player) server. */
    @LuaWhitelist
    public boolean isSingleplayer()
    {
        // A client connected to any server it does not run itself gets false.
        return Minecraft.getInstance().getSingleplayerServer() != null;
    }

    /** How many players the client level knows about. */
    @LuaWhitelist
    public int playerCount()
    {
        ClientLevel level = Minecraft.getInstance().level;

        // Outside a level, such as on the title screen, this gives 0 rather than an error.
        return level == null ? 0 : level.players().size();
    }

    /** The current dimension's identifier, or "" when unknown. */
    @LuaWhitelist
    public String dimension()
    {
        ClientLevel level = Minecraft.getInstance().level;

        // Outside a level this gives "" rather than an error.
        return level == null ? "" : level.dimension().identifier().toString();
    }
}

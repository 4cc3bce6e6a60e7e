package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarPings;
import com.selvitec.avatar.lua.LuaWhitelist;
import com.selvitec.avatar.lua.api.event.LuaEvent;

import org.luaj.vm2.LuaFunction;

/**
 * Text pings: a script can send a named line of text and listen for received ones.
 */
@LuaWhitelist
public class PingsAPI
{
    private final LuaEvent received = new LuaEvent();

    public PingsAPI()
    {
        // Building an instance registers it with AvatarPings straight away.
        AvatarPings.attach(this);
    }

    /** Sends one ping; false if it was not sent. */
    @LuaWhitelist
    public boolean send(String name, String text)
    {
        return AvatarPings.send(name, text);
    }

    /** Registers a function for received pings. */
    @LuaWhitelist
    public PingsAPI listen(LuaFunction func)
    {
        received.register(func, null);

        return this;
    }

    /**
     * Not whitelisted, so scripts never reach the event itself and can only add to it through
     * listen.
     */
    public LuaEvent received()
    {
        return received;
    }
}

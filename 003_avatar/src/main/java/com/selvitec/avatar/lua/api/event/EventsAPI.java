package com.selvitec.avatar.lua.api.event;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * The {@code events} global: the events an avatar's scripts can listen to.
 */
@LuaWhitelist
public class EventsAPI {
    /** Runs once per client tick. */
    @LuaWhitelist
    public final LuaEvent TICK = new LuaEvent();
}

/*
 * Lets scripts set, read and clear their own nameplate text by passing each call to
 * AvatarNameplate; set and clear return this for chaining.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarNameplate;
import com.selvitec.avatar.lua.LuaWhitelist;

/** Your own nameplate text. */
@LuaWhitelist
public class NameplateAPI
{
    @LuaWhitelist
    public NameplateAPI set(String text)
    {
        AvatarNameplate.set(text);

        return this;
    }

    @LuaWhitelist
    public String get()
    {
        return AvatarNameplate.get();
    }

    @LuaWhitelist
    public NameplateAPI clear()
    {
        AvatarNameplate.clear();

        return this;
    }
}

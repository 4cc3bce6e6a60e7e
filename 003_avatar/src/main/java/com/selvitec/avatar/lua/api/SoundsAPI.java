/*
 * Lets Lua scripts play and stop sounds and read how many are active, forwarding each call to
 * AvatarSounds; the setters return this so script calls can chain.
 */
package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarSounds;
import com.selvitec.avatar.lua.LuaWhitelist;

@LuaWhitelist
public class SoundsAPI {
    @LuaWhitelist
    public SoundsAPI play(String id, double volume, double pitch) {
        AvatarSounds.play(id, (float) volume, (float) pitch);
        return this;
    }

    @LuaWhitelist
    public SoundsAPI play(String id) {
        // With only an id, the sound plays at volume 1 and pitch 1.
        AvatarSounds.play(id, 1f, 1f);
        return this;
    }

    @LuaWhitelist
    public int active() {
        return AvatarSounds.active();
    }

    @LuaWhitelist
    public SoundsAPI stopAll() {
        AvatarSounds.stopAll();
        return this;
    }
}

package com.selvitec.avatar.lua.api;

import com.selvitec.avatar.client.AvatarParticles;
import com.selvitec.avatar.lua.LuaWhitelist;

/** Particles a script asks for. */
@LuaWhitelist
public class ParticlesAPI
{
    /** Spawns a particle of the given type id at a position; false if it was not spawned. */
    @LuaWhitelist
    public boolean spawn(String id, double x, double y, double z)
    {
        return AvatarParticles.spawn(id, x, y, z);
    }

    @LuaWhitelist
    public int pending()
    {
        return AvatarParticles.pending();
    }

    @LuaWhitelist
    public double spawned()
    {
        // Unlike pending, this count comes back as a double.
        return AvatarParticles.spawned();
    }
}

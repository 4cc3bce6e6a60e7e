/*
 * Builds a fresh vector object on every call from the components a script passes, so changing one
 * vector a script got never changes another.
 */
package com.selvitec.avatar.lua.api.math;

import com.selvitec.avatar.lua.LuaWhitelist;
import com.selvitec.avatar.math.vector.SelvitecVec2;
import com.selvitec.avatar.math.vector.SelvitecVec3;
import com.selvitec.avatar.math.vector.SelvitecVec4;

/**
 * The {@code vectors} global: makes vectors. It holds no state, so every runtime shares one.
 */
@LuaWhitelist
public final class VectorsAPI {
    public static final VectorsAPI INSTANCE = new VectorsAPI();

    private VectorsAPI() {
    }

    @LuaWhitelist
    public SelvitecVec2 vec2(double x, double y) {
        return new SelvitecVec2(x, y);
    }

    @LuaWhitelist
    public SelvitecVec3 vec3(double x, double y, double z) {
        // Goes through the static factory rather than the constructor; that factory builds a new
        // vector just the same.
        return SelvitecVec3.of(x, y, z);
    }

    @LuaWhitelist
    public SelvitecVec4 vec4(double x, double y, double z, double w) {
        return new SelvitecVec4(x, y, z, w);
    }
}

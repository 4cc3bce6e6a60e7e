package com.selvitec.avatar.math.vector;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * A three-component vector: animation transforms, and a value scripts can read and write.
 */
@LuaWhitelist
public class SelvitecVec3 {
    @LuaWhitelist
    public double x;
    @LuaWhitelist
    public double y;
    @LuaWhitelist
    public double z;

    public SelvitecVec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The zero vector. */
    public static SelvitecVec3 of() {
        return new SelvitecVec3(0, 0, 0);
    }

    public static SelvitecVec3 of(double x, double y, double z) {
        return new SelvitecVec3(x, y, z);
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + ", " + z + "}";
    }
}

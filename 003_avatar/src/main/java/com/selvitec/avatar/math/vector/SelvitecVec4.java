/*
 * Holds four public fields that scripts read and write in place; nothing checks or limits their
 * values.
 */
package com.selvitec.avatar.math.vector;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * A four-component vector that scripts can read and write.
 */
@LuaWhitelist
public class SelvitecVec4 {
    @LuaWhitelist
    public double x;
    @LuaWhitelist
    public double y;
    @LuaWhitelist
    public double z;
    @LuaWhitelist
    public double w;

    public SelvitecVec4(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    @Override
    public String toString() {
        // Made from 1, 2, 3, 4, this prints {1.0, 2.0, 3.0, 4.0}.
        return "{" + x + ", " + y + ", " + z + ", " + w + "}";
    }
}

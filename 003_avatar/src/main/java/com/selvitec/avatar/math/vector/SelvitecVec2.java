package com.selvitec.avatar.math.vector;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * A two-component vector that scripts can read and write.
 */
@LuaWhitelist
public class SelvitecVec2 {
    @LuaWhitelist
    public double x;
    @LuaWhitelist
    public double y;

    public SelvitecVec2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + "}";
    }
}

package com.selvitec.avatar.math.matrix;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * A 4x4 matrix, starting as the identity.
 */
@LuaWhitelist
public class SelvitecMat4 extends SelvitecMat2 {
    public SelvitecMat4() {
        super(4);
    }
}

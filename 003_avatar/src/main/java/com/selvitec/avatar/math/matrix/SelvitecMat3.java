package com.selvitec.avatar.math.matrix;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * A 3x3 matrix, starting as the identity.
 */
@LuaWhitelist
public class SelvitecMat3 extends SelvitecMat2 {
    public SelvitecMat3() {
        super(3);
    }
}

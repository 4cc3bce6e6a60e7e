package com.selvitec.avatar.lua.api.math;

import com.selvitec.avatar.lua.LuaWhitelist;
import com.selvitec.avatar.math.matrix.SelvitecMat2;
import com.selvitec.avatar.math.matrix.SelvitecMat3;
import com.selvitec.avatar.math.matrix.SelvitecMat4;

/**
 * The {@code matrices} global: makes identity matrices. It holds no state, so every runtime shares
 * one.
 */
@LuaWhitelist
public final class MatricesAPI {
    public static final MatricesAPI INSTANCE = new MatricesAPI();

    private MatricesAPI() {
    }

    @LuaWhitelist
    public SelvitecMat2 mat2() {
        return new SelvitecMat2();
    }

    @LuaWhitelist
    public SelvitecMat3 mat3() {
        return new SelvitecMat3();
    }

    @LuaWhitelist
    public SelvitecMat4 mat4() {
        return new SelvitecMat4();
    }
}

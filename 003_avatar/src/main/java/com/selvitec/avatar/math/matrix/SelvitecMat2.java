package com.selvitec.avatar.math.matrix;

import com.selvitec.avatar.lua.LuaWhitelist;

/**
 * A square matrix that scripts can read and write by row and column, from one as Lua counts;
 * it starts as the identity. This one is 2x2; the larger sizes extend it.
 */
@LuaWhitelist
public class SelvitecMat2 {
    private final int size;
    /** Row by row, size * size entries. */
    private final double[] values;

    public SelvitecMat2() {
        this(2);
    }

    protected SelvitecMat2(int size) {
        this.size = size;
        this.values = new double[size * size];
        for (int i = 0; i < size; i++) {
            values[i * size + i] = 1;
        }
    }

    @LuaWhitelist
    public double get(int row, int column) {
        return values[index(row, column)];
    }

    @LuaWhitelist
    public SelvitecMat2 set(int row, int column, double value) {
        values[index(row, column)] = value;
        return this;
    }

    private int index(int row, int column) {
        if (row < 1 || row > size || column < 1 || column > size) {
            throw new IllegalArgumentException("a " + size + "x" + size + " matrix has no entry " + row + ", " + column);
        }
        return (row - 1) * size + column - 1;
    }
}

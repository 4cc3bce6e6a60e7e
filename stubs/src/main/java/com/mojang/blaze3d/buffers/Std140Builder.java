// Stand-in for Blaze3D's Std140Builder: writes values into a buffer under std140 layout rules.
package com.mojang.blaze3d.buffers;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.joml.Vector4fc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Unlike Blaze3D's Std140Builder, this stub has no vec2 writer, though Std140SizeCalculator counts
 * one.
 */
public class Std140Builder {
    private final ByteBuffer buffer;
    private final int start;

    private Std140Builder(ByteBuffer buffer) {
        this.buffer = buffer.order(ByteOrder.nativeOrder());
        this.start = buffer.position();
    }

    public static Std140Builder intoBuffer(ByteBuffer buffer) {
        return new Std140Builder(buffer);
    }

    private Std140Builder align(int alignment) {
        int offset = buffer.position() - start;
        buffer.position(start + (offset + alignment - 1) / alignment * alignment);
        return this;
    }

    public Std140Builder putFloat(float value) {
        align(4);
        buffer.putFloat(value);
        return this;
    }

    public Std140Builder putInt(int value) {
        align(4);
        buffer.putInt(value);
        return this;
    }

    public Std140Builder putVec3(float x, float y, float z) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z);
        return this;
    }

    public Std140Builder putVec3(Vector3fc v) {
        return putVec3(v.x(), v.y(), v.z());
    }

    public Std140Builder putVec4(float x, float y, float z, float w) {
        align(16);
        buffer.putFloat(x).putFloat(y).putFloat(z).putFloat(w);
        return this;
    }

    public Std140Builder putVec4(Vector4fc v) {
        return putVec4(v.x(), v.y(), v.z(), v.w());
    }

    public Std140Builder putMat4f(Matrix4fc m) {
        align(16);
        int at = buffer.position();
        m.get(at, buffer);
        buffer.position(at + 64);
        return this;
    }

    public ByteBuffer get() {
        return buffer;
    }
}

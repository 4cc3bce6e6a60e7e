package com.selvitec.client.star.gravitia;

// Deterministic per-element randomness: pure functions of (seed, index, salt).
public final class SeededNoise {

    // Uniform [0,1) from a 64-bit seeded integer hash (MurmurHash3 fmix64 finalizer).
    public static float noiseUnit(long seed, int index, int salt) {
        // Overflow wraps modulo 2^64, and the mixing depends on that; each of seed, index and salt
        // gets its own odd multiplier.
        long z = seed * 0x9E3779B97F4A7C15L
            + (long) index * 0xC2B2AE3D27D4EB4FL
            + (long) salt * 0x165667B19E3779F9L;
        z = (z ^ (z >>> 33)) * 0xFF51AFD7ED558CCDL;
        z = (z ^ (z >>> 33)) * 0xC4CEB9FE1A85EC53L;
        z = z ^ (z >>> 33);
        // The top 24 bits fit a float mantissa exactly, so the result is k/2^24 with k in
        // 0..16777215 and never reaches 1.
        return (z >>> 40) / 16777216f;
    }

    // Uniform [lo,hi) value from the same hash.
    public static float noiseRange(long seed, int index, int salt, float lo, float hi) {
        return lo + (hi - lo) * noiseUnit(seed, index, salt);
    }

    // First-order exponential approach: 0 for dt <= 0, tending to 1 with time constant tau.
    public static float expApproach(float dt, float tau) {
        // Example: dt equal to tau gives 1 - e^-1, about 0.632.
        return dt <= 0.0f ? 0.0f : 1.0f - (float) Math.exp(-dt / tau);
    }

    // Clamps x to [0,1].
    public static float saturate(float x) {
        // NaN fails the comparison and passes through Math.min, so it comes back unchanged.
        return x < 0.0f ? 0.0f : Math.min(1.0f, x);
    }

    // Hermite smoothstep over [edge0,edge1], clamped to [0,1].
    public static float smoothstep(float edge0, float edge1, float x) {
        // Equal edges divide by zero, and an x on that edge then gives NaN.
        float t = saturate((x - edge0) / (edge1 - edge0));
        return t * t * (3.0f - 2.0f * t);
    }

    // Pack ARGB floats [0,1] into one int.
    public static int packArgb(float a, float r, float g, float b) {
        // Alpha 255 lands in the sign bit, so opaque colors come out as negative ints.
        return (Math.round(saturate(a) * 255.0f) << 24)
            | (Math.round(saturate(r) * 255.0f) << 16)
            | (Math.round(saturate(g) * 255.0f) << 8)
            | Math.round(saturate(b) * 255.0f);
    }

    // Uniformly distributed unit direction from the seeded hash (cos(phi) trick).
    public static void randomSpherePoint(long seed, int index, int salt, float[] out) {
        // A uniform cos(phi) in [-1,1) spreads points evenly by area instead of bunching them at
        // the poles.
        float cosP = noiseUnit(seed, index, salt) * 2.0f - 1.0f;
        float phi = noiseUnit(seed, index, salt + 1) * (float) (Math.PI * 2.0);
        // The max guards against a slightly negative value from float rounding.
        float sinP = (float) Math.sqrt(Math.max(0.0f, 1.0f - cosP * cosP));
        out[0] = sinP * (float) Math.cos(phi);
        out[1] = cosP;
        out[2] = sinP * (float) Math.sin(phi);
    }

    // Quaternion (x, y, z, w) that turns +Y onto the unit axis, then rotates by angle about that axis.
    public static void axisAngleToQuat(float ax, float ay, float az, float angle, float[] out) {
        float px, py, pz, pw;
        // For an axis at or near -Y the alignment is a half turn about X.
        if (ay + 1.0f < 1.0e-5f) {
            px = 1.0f; py = 0.0f; pz = 0.0f; pw = 0.0f;
        } else {
            // The unnormalized (Y x axis, 1 + Y.axis) gives half the angle from +Y to the axis,
            // which assumes a unit-length axis.
            px = az; py = 0.0f; pz = -ax; pw = ay + 1.0f;
        }
        float pl = (float) Math.sqrt(px * px + py * py + pz * pz + pw * pw);
        px /= pl; py /= pl; pz /= pl; pw /= pl;

        float half = angle * 0.5f;
        float a = (float) Math.sin(half), b = (float) Math.cos(half);
        float rx = a * ax, ry = a * ay, rz = a * az, rw = b;

        // This is the product r*p, so the alignment applies first and the spin about the axis
        // second.
        out[0] = rw * px + rx * pw + ry * pz - rz * py;
        out[1] = rw * py - rx * pz + ry * pw + rz * px;
        out[2] = rw * pz + rx * py - ry * px + rz * pw;
        out[3] = rw * pw - rx * px - ry * py - rz * pz;
    }

    // In-place Hamilton product of q (x,y,z,w) with an axis-angle rotation.
    public static void rotateQuat(float[] q, float ax, float ay, float angle) {
        // The rotation axis lies in the XY plane, and (ax, ay) must be unit length for q to stay
        // unit.
        float az = 0.0f;
        float half = angle * 0.5f;
        float a = (float) Math.sin(half), b = (float) Math.cos(half);
        float rx = a * ax, ry = a * ay, rz = a * az, rw = b;
        float qx = q[0], qy = q[1], qz = q[2], qw = q[3];
        q[0] = rw * qx + rx * qw + ry * qz - rz * qy;
        q[1] = rw * qy - rx * qz + ry * qw + rz * qx;
        q[2] = rw * qz + rx * qy - ry * qx + rz * qw;
        q[3] = rw * qw - rx * qx - ry * qy - rz * qz;
    }

    // Rotation quaternion + per-axis scale + translation -> row-major 3x4 affine.
    public static void quatToMatrix3x4(float[] q, float sx, float sy, float sz,
                                       float tx, float ty, float tz, float[] out) {
        // Assumes q is unit length. The scales multiply columns, so they act in local space before
        // the rotation.
        float qx = q[0], qy = q[1], qz = q[2], qw = q[3];
        float xx = qx * qx, yy = qy * qy, zz = qz * qz;
        float xy = qx * qy, xz = qx * qz, yz = qy * qz;
        float wx = qw * qx, wy = qw * qy, wz = qw * qz;
        // Row-major: each row holds the scaled rotation row, then its translation.
        out[0] = sx * (1.0f - 2.0f * (yy + zz));
        out[1] = sy * (2.0f * (xy - wz));
        out[2] = sz * (2.0f * (xz + wy));
        out[3] = tx;
        out[4] = sx * (2.0f * (xy + wz));
        out[5] = sy * (1.0f - 2.0f * (xx + zz));
        out[6] = sz * (2.0f * (yz - wx));
        out[7] = ty;
        out[8] = sx * (2.0f * (xz - wy));
        out[9] = sy * (2.0f * (yz + wx));
        out[10] = sz * (1.0f - 2.0f * (xx + yy));
        out[11] = tz;
    }
}

package com.selvitec.cinematic.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Cursor picking against the scene: remembers the level pass's camera and projection each frame,
 * so stations can cast the mouse into a plane or project world points to the GUI. */
public final class Picking {
    private Picking () {}

    /**
     * Projection times view, which maps camera-relative world points to clip space. INVERSE maps
     * device coordinates back.
     */
    private static final Matrix4f VIEW_PROJ = new Matrix4f();
    private static final Matrix4f INVERSE = new Matrix4f();
    private static Vec3 camera = Vec3.ZERO;
    /**
     * Stays false until the first capture, so every picker returns null before that.
     */
    private static boolean valid;

    public static void capture (Matrix4f projection, Matrix4f view, Vec3 cameraAt) {
        VIEW_PROJ.set(projection).mul(view);
        VIEW_PROJ.invert(INVERSE);
        camera = cameraAt;
        valid = true;
    }

    public static Vec3 camera () {
        return camera;
    }

    /** Normalized device coordinates of the cursor, x right y up, from the live mouse position. */
    public static double[] mouseNdc () {
        Minecraft mc = Minecraft.getInstance();
        double w = Math.max(1, mc.getWindow().getScreenWidth());
        double h = Math.max(1, mc.getWindow().getScreenHeight());
        // Y is flipped because the window's y grows downward. The window centre gives (0, 0).
        return new double[] { mc.mouseHandler.xpos() / w * 2.0 - 1.0, 1.0 - mc.mouseHandler.ypos() / h * 2.0 };
    }

    /** The cursor in GUI-scaled coordinates. */
    public static double[] mouseGui () {
        Minecraft mc = Minecraft.getInstance();
        return new double[] {
            mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / Math.max(1, mc.getWindow().getScreenWidth()),
            mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / Math.max(1, mc.getWindow().getScreenHeight())
        };
    }

    /** The cursor ray as { origin, direction }, for pickers that intersect a model themselves. */
    @Nullable
    public static Vec3[] cursorRay () {
        if (!valid) return null;
        double[] ndc = mouseNdc();
        // Unprojects the cursor at depth -1 (near) and 1 (far). The divide by w undoes the
        // perspective.
        Vector4f near = INVERSE.transform(new Vector4f((float) ndc[0], (float) ndc[1], -1f, 1f));
        Vector4f far = INVERSE.transform(new Vector4f((float) ndc[0], (float) ndc[1], 1f, 1f));
        near.div(near.w);
        far.div(far.w);
        // The matrices work relative to the camera, so the camera position is added back.
        Vec3 origin = camera.add(near.x, near.y, near.z);
        Vec3 dir = new Vec3(far.x - near.x, far.y - near.y, far.z - near.z).normalize();
        return new Vec3[] { origin, dir };
    }

    /** The point the cursor ray meets the horizontal plane at the given height, or null when it
     * runs parallel or away from it. */
    @Nullable
    public static Vec3 cursorOnPlane (double planeY) {
        return cursorOnPlane(new Vec3(0.0, planeY, 0.0), new Vec3(0.0, 1.0, 0.0));
    }

    /** The point the cursor ray meets an arbitrary plane, given as a point on it and its normal. */
    @Nullable
    public static Vec3 cursorOnPlane (Vec3 point, Vec3 normal) {
        if (!valid) return null;
        double[] ndc = mouseNdc();
        Vector4f near = INVERSE.transform(new Vector4f((float) ndc[0], (float) ndc[1], -1f, 1f));
        Vector4f far = INVERSE.transform(new Vector4f((float) ndc[0], (float) ndc[1], 1f, 1f));
        near.div(near.w);
        far.div(far.w);
        Vec3 origin = camera.add(near.x, near.y, near.z);
        // The direction is left unnormalised. t counts near-to-far spans, and a negative t means
        // the plane lies behind the ray's start.
        Vec3 dir = new Vec3(far.x - near.x, far.y - near.y, far.z - near.z);
        double denom = dir.dot(normal);
        // A ray parallel to the plane has no single meeting point.
        if (Math.abs(denom) < 1e-9) return null;
        double t = point.subtract(origin).dot(normal) / denom;
        if (t < 0.0) return null;
        return origin.add(dir.scale(t));
    }

    /** Projects a world point to GUI coordinates for overlay anchors. Null when it lies behind the
     * camera. */
    @Nullable
    public static double[] toGui (Vec3 world) {
        if (!valid) return null;
        // Points are made camera-relative to match the captured matrices.
        Vector4f clip = VIEW_PROJ.transform(new Vector4f((float) (world.x - camera.x), (float) (world.y - camera.y), (float) (world.z - camera.z), 1f));
        // A clip w near zero or below means the point is at or behind the camera plane.
        if (clip.w <= 1e-4) return null;
        Minecraft mc = Minecraft.getInstance();
        double nx = clip.x / clip.w;
        double ny = clip.y / clip.w;
        // Device coordinates -1..1 map to 0..gui size, with y flipped to grow downward.
        return new double[] {
            (nx + 1.0) / 2.0 * mc.getWindow().getGuiScaledWidth(),
            (1.0 - ny) / 2.0 * mc.getWindow().getGuiScaledHeight()
        };
    }
}

package com.selvitec.client.rifle.fx;

import com.mojang.blaze3d.platform.Window;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Tracks per-entity muzzle and eye samples captured while the held weapon renders, each stamped
 * with the frame it was taken in so stale samples are ignored, and projects muzzle points to
 * normalized screen coordinates.
 */
public final class AimTracker {
    private static final Map<Integer, AimSample> aimSamples = new HashMap<>();
    private static final float FOV_DEGREES = 70.0F;

    private static long frameCounter = 0L;
    /**
     * Starts at tan(35°), matching the 70° reference, so scaleToFov leaves points unchanged until
     * updateFrame runs.
     */
    private static float fovScale = (float) Math.tan(Math.toRadians(35.0D));

    // Eye points driven by the rendered arm, kept apart from aimSamples.
    private static final Map<Integer, AimSample> eyeSamples = new HashMap<>();

    // Muzzle rays in the wielder's eye space, rebuilt into world space by remoteSample.
    private static final Map<Integer, AimSample> remoteSamples = new HashMap<>();

    // Last cached screen projection of the muzzle and the frame it was taken in.
    private static float[] screenCache;
    /**
     * Starts at -10 so nothing counts as fresh before the first store.
     */
    private static long screenCacheFrame = -10L;

    // Matrix stored for projectToScreen and the frame it was stored in.
    private static final Matrix4f viewMatrix = new Matrix4f();
    private static long viewMatrixFrame = -10L;

    private AimTracker() {}

    /** Start of the frame: advances {@code frameCounter} and refreshes the fov scale from the
     *  matrix's {@code 1/m11}, unless the camera supplies its own tangent. */
    public static void updateFrame(Matrix4f view) {
        // Every freshness check compares against this counter, which advances once per setMatrices
        // call.
        frameCounter++;
        // Skips near-zero m11 to avoid a huge scale; a positive camera tangent overrides it either
        // way.
        if (Math.abs(view.m11()) > 1.0e-4F) fovScale = 1.0F / view.m11();
        float t = CameraController.getTanHalfFov();
        if (t > 0.0F) fovScale = t;
    }

    /** Records the world point of the eye for {@code entityId}, transformed by the render matrix. */
    public static void recordEyeAim(int entityId, Matrix4f renderMatrix, Vector3f eyeEntry) {
        Minecraft client = Minecraft.getInstance();
        Camera camera = client.gameRenderer.mainCamera();
        // The render matrix yields camera-relative points, so the camera position is added to
        // reach world space.
        Vector3f eye = renderMatrix.transformPosition(new Vector3f(eyeEntry));
        eyeSamples.put(entityId, new AimSample(camera.position().add(eye.x, eye.y, eye.z), Vec3.ZERO,
                frameCounter, false));
    }

    /** The recorded eye point for {@code entityId}, or null when none is fresh. */
    public static Vec3 getAimPoint(int entityId) {
        AimSample s = eyeSamples.get(entityId);
        // An eye point stays fresh for 3 frames after it is recorded.
        return (s != null && frameCounter - s.tick <= 3L) ? s.pos : null;
    }

    public static void recordBarrelAim(int entityId, Matrix4f renderMatrix, Vector3f barrelEntry) {
        Minecraft client = Minecraft.getInstance();
        Camera camera = client.gameRenderer.mainCamera();
        Vector3f pos = renderMatrix.transformPosition(new Vector3f(barrelEntry));
        // A second point 4 units along -Z gives the barrel direction; only its normalized
        // direction is kept.
        Vector3f nose = renderMatrix.transformPosition(new Vector3f(barrelEntry).add(0.0F, 0.0F, -4.0F));
        Vector3f dir = nose.sub(pos);
        Vec3 worldPos = camera.position().add(pos.x, pos.y, pos.z);
        aimSamples.put(entityId, new AimSample(worldPos, new Vec3(dir.x, dir.y, dir.z).normalize(),
                frameCounter, false));
    }

    /**
     * Records the muzzle ray of camera-space art, scaled to the current fov and rotated by the
     * camera. The same ray is also stored in the wielder's eye space, so {@link #remoteSample}
     * can rebuild it later from the entity's eye.
     */
    public static void recordRemoteAim(int entityId, Matrix4f renderMatrix, Vector3f muzzleWorld) {
        Minecraft client = Minecraft.getInstance();
        Camera camera = client.gameRenderer.mainCamera();
        Vector3f origin = scaleToFov(renderMatrix.transformPosition(new Vector3f(muzzleWorld)));
        Vector3f ahead = scaleToFov(renderMatrix.transformPosition(
                new Vector3f(muzzleWorld).add(0.0F, 0.0F, -4.0F)));
        // Rotating by the camera turns the fov-scaled camera-space points into world-relative
        // offsets.
        Vector3f o = camera.rotation().transform(new Vector3f(origin));
        Vector3f a = camera.rotation().transform(new Vector3f(ahead));

        Vec3 camO = camera.position().add(o.x, o.y, o.z);
        Vec3 camD = new Vec3(a.x - o.x, a.y - o.y, a.z - o.z).normalize();
        aimSamples.put(entityId, new AimSample(camO, camD, frameCounter, true));

        // Store the ray relative to the camera, in the wielder's eye space.
        ClientLevel level = client.level;
        Entity shooter = level == null ? null : level.getEntity(entityId);
        if (shooter != null) {
            // The conjugate of the unit eye rotation is its inverse and maps world offsets into
            // eye space.
            Quaternionf invEye = eyeRotation(shooter).conjugate();
            // The offset is taken from the camera, and remoteSample later adds it back at the
            // entity's eye.
            Vector3f eyeOffset = new Vector3f((float) (camO.x - camera.position().x),
                    (float) (camO.y - camera.position().y), (float) (camO.z - camera.position().z));
            Vector3f eyeDir = new Vector3f((float) camD.x, (float) camD.y, (float) camD.z);
            invEye.transform(eyeOffset);
            invEye.transform(eyeDir);
            remoteSamples.put(entityId, new AimSample(new Vec3(eyeOffset.x, eyeOffset.y, eyeOffset.z), new Vec3(eyeDir.x, eyeDir.y, eyeDir.z),
                    frameCounter, true));
        }
    }

    private static Quaternionf eyeRotation(Entity entity) {
        // Rotation from the entity's eye space into world space.
        return new Quaternionf().rotationYXZ(
                (float) Math.PI - entity.getYRot() * ((float) Math.PI / 180F),
                -entity.getXRot() * ((float) Math.PI / 180F), 0.0F);
    }

    // Rebuilds the stored eye-space ray in world space from the entity's current eye.
    private static AimSample remoteSample(LivingEntity entity, float partialTick) {
        AimSample s = remoteSamples.get(entity.getId());
        if (s == null) return null;
        // Only used for the local player, and only while the camera controller reports it active.
        if (!CameraController.isShakeActive() || entity != Minecraft.getInstance().player) return null;
        Quaternionf rot = eyeRotation(entity);
        Vector3f p = rot.transform(new Vector3f((float) s.pos.x, (float) s.pos.y, (float) s.pos.z));
        Vector3f d = rot.transform(new Vector3f((float) s.dir.x, (float) s.dir.y, (float) s.dir.z));
        Vec3 eye = entity.getEyePosition(partialTick);
        // Stamped with the current frame, as if freshly recorded.
        return new AimSample(eye.add(p.x, p.y, p.z), new Vec3(d.x, d.y, d.z), frameCounter, true);
    }

    /**
     * Caches where the muzzle projects in normalized screen coordinates through the given matrix,
     * unless the point lies behind the camera.
     */
    public static void cacheScreenPoint(Matrix4f assembleRenderMatrix, Vector3f muzzleWorld) {
        Minecraft client = Minecraft.getInstance();
        Camera camera = client.gameRenderer.mainCamera();
        Vector3f cam = assembleRenderMatrix.transformPosition(new Vector3f(muzzleWorld));
        // Only points at least 0.01 in front (negative z) are cached; otherwise the old cache
        // stays and ages out.
        if (!(cam.z > -0.01F)) {
            Window win = client.getWindow();
            // Max(1, height) avoids dividing by zero when the window has no height.
            float aspect = (float) win.getWidth() / Math.max(1, win.getHeight());
            float tan = (float) Math.tan(Math.toRadians(FOV_DEGREES / 2.0F));
            // Perspective divide with the fixed 70° fov, not the current one; tan(35°) is about
            // 0.700.
            float nx = cam.x / (-cam.z * tan * aspect);
            float ny = cam.y / (-cam.z * tan);
            // Maps to 0..1 with y flipped, so 0 is the top.
            screenCache = new float[]{nx * 0.5F + 0.5F, 0.5F - ny * 0.5F};
            screenCacheFrame = frameCounter;
        }
    }

    /** The cached screen point (see {@link #cacheScreenPoint}), or null once it's stale. */
    public static float[] getCachedScreen() {
        // Stale once more than 2 frames have passed since caching.
        return frameCounter - screenCacheFrame <= 2L ? screenCache : null;
    }

    /** Stores the matrix used by {@link #projectToScreen}. */
    public static void storeViewMatrix(Matrix4f assembleRenderMatrix) {
        viewMatrix.set(assembleRenderMatrix);
        viewMatrixFrame = frameCounter;
    }

    /** Screen projection of a point through the stored matrix, or null when the matrix is stale
     *  or the point sits behind the camera. */
    public static float[] projectToScreen(Vector3f muzzleWorld) {
        // The stored matrix is only used within 2 frames of being stored.
        if (frameCounter - viewMatrixFrame > 2L) return null;
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        Vector3f cam = viewMatrix.transformPosition(new Vector3f(muzzleWorld));
        if (cam.z > -0.01F) return null;
        Window win = Minecraft.getInstance().getWindow();
        float aspect = (float) win.getWidth() / Math.max(1, win.getHeight());
        float tan = (float) Math.tan(Math.toRadians(FOV_DEGREES / 2.0F));
        return new float[]{cam.x / (-cam.z * tan * aspect) * 0.5F + 0.5F,
                0.5F - cam.y / (-cam.z * tan) * 0.5F};
    }

    /** Rescales x and y of a point from the reference fov's tangent to the current fov scale. */
    private static Vector3f scaleToFov(Vector3f p) {
        float tanHalf = (float) Math.tan(Math.toRadians(FOV_DEGREES / 2.0D));
        // With a current fov of 90°, fovScale 1.0 gives k ≈ 1.0 / 0.700 ≈ 1.43.
        float k = fovScale / tanHalf;
        return new Vector3f(p.x * k, p.y * k, p.z);
    }

    /** Aim-ray origin for an entity. */
    public static Vec3 getAimOrigin(LivingEntity entity, float partialTick) {
        AimSample s = aimSamples.get(entity.getId());
        // Fallback order: a sample fresh within 2 frames, then the rebuilt remote ray, then the
        // estimated muzzle.
        if (s != null && frameCounter - s.tick <= 2L) return s.pos;
        AimSample camRay = remoteSample(entity, partialTick);
        return camRay != null ? camRay.pos : getMuzzlePos(entity, partialTick);
    }

    public static Vec3 getFreshAimPoint(int entityId) {
        AimSample sample = aimSamples.get(entityId);
        // Only non-remote samples from this frame or the previous one.
        return sample != null && !sample.remote && frameCounter - sample.tick <= 1L ? sample.pos : null;
    }

    /** Aim-ray direction for an entity. */
    public static Vec3 getAimDirection(LivingEntity entity, float partialTick) {
        AimSample s = aimSamples.get(entity.getId());
        if (s != null && frameCounter - s.tick <= 2L) return s.dir;
        AimSample camRay = remoteSample(entity, partialTick);
        return camRay != null ? camRay.dir : entity.getViewVector(partialTick);
    }

    /**
     * Approximate right-hand muzzle position derived from the entity's eye position and view
     * vector, used when no aim sample is fresh.
     */
    public static Vec3 getMuzzlePos(Entity entity, float partialTick) {
        Vec3 eye = entity.getEyePosition(partialTick);
        Vec3 view = entity.getViewVector(partialTick);
        // View × up points right; looking straight up or down gives a near-zero vector, so +X is
        // used instead.
        Vec3 right = view.cross(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.lengthSqr() < 1.0e-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.normalize();
        }
        // 1.2 ahead of the eye, 0.22 to the right, 0.12 down.
        return eye.add(view.scale(1.2D)).add(right.scale(0.22D)).add(0.0D, -0.12D, 0.0D);
    }

    public static Vec3 snapToAim(Vec3 muzzle) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return muzzle;
        AimSample sample = aimSamples.get(client.player.getId());
        // Snaps only to a sample within 4 frames and within 3 blocks of the given muzzle.
        if (sample != null && frameCounter - sample.tick <= 4L && sample.pos.distanceTo(muzzle) < 3.0D) {
            return sample.pos;
        }
        return muzzle;
    }

    public static void clear() {
        // Eye samples and the screen and matrix caches are left to age out through their frame
        // checks.
        aimSamples.clear();
        remoteSamples.clear();
    }

    /**
     * tick is the frameCounter value at recording; remote marks rays from camera-space art.
     */
    private record AimSample(Vec3 pos, Vec3 dir, long tick, boolean remote) {}
}

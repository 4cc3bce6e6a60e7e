package com.selvitec.client.rifle.fx;

import com.selvitec.client.cinematic.CameraPose;
import com.selvitec.client.cinematic.CutsceneDirector;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Controlador de cámara del rifle: vista apuntada con zoom en primera persona,
 * órbita hacia la marca en tercera persona y transiciones de entrada y salida.
 */
public final class CameraController {

    public static final float DEFAULT_DISTANCE = 14.0f;
    private static final float MIN_DISTANCE = 3f;
    private static final float MAX_DISTANCE = 40f;
    // Factor aplicado por cada paso de la rueda del ratón.
    private static final float ZOOM_STEP = 0.85f;

    /**
     * Wheel zoom value kept in [3, 40]. While aiming in first person it is eased into
     * savedDistance and used directly as the target FOV in degrees.
     */
    private static float distance = DEFAULT_DISTANCE;

    private static final long TRANSITION_IN_MS = 180;
    private static final long TRANSITION_OUT_MS = 350;

    // Sin input durante este tiempo el desplazamiento de la mira decae hacia el centro.
    private static final long SHAKE_IDLE_MS = 250;
    private static final float SHAKE_THRESHOLD = 0.60f;
    private static final float SHAKE_RANGE = 4.0f;
    /** Magnitud de desplazamiento a partir de la cual isShakeActive() es cierto. */
    private static final float SHAKE_ACTIVE_LIMIT = 25.0f;

    private static boolean aimActive;
    private static Vec3 lookVector = Vec3.ZERO;
    private static float savedFov = 70f;
    private static long fadeOutStart = -1, fadeInStart = -1;
    // Mezcla de la transición de salida.
    private static float blend;
    // Apuntado sin marca en primera persona.
    private static boolean follow;
    // Zoom suavizado del apuntado (-1 = sin valor).
    private static float savedDistance = -1f;

    // Constante de tiempo del giro suave hacia la marca.
    private static final float SMOOTH_TIME = 0.12f;
    private static long lastSmoothNanos;

    // Desplazamiento de la mira respecto a la marca y último input del ratón.
    private static float yawOffset;
    private static float pitchOffset;
    private static long lastInputMillis;
    private static long lastShakeNanos;
    // Desplazamiento del último frame con marca, usado en el retorno de tercera persona.
    private static float markYawOffset, markPitchOffset;
    private static long releaseStart = -1;
    private static boolean recoverActive;
    private static float markYaw;
    private static float markPitch;
    private static boolean markActive;

    // 1 = sin desplazamiento de mira; baja hacia 0 al desplazarla.
    private static float zoomFactor = 1.0f;
    private static final float BASE_FOV_DEG = 50.0f;
    // FOV del último frame apuntando con marca en primera persona (-1 = ninguno).
    private static float lastShotFov = -1f;

    private CameraController() {
    }

    /** ¿La mezcla de la transición supera 0.12? */
    public static boolean isShaking() {
        return blend > 0.12f;
    }

    /** ¿Se apunta con el rifle sin marca en primera persona? */
    public static boolean isFollowing() {
        return follow;
    }

    /** ¿El jugador local está usando el rifle con una marca fijada? */
    public static boolean isLocalMarking() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && RifleMarkTracker.isMarking(player);
    }

    /** Marcando en primera persona. */
    private static boolean isFirstPersonMarking() {
        return isLocalMarking() && Minecraft.getInstance().options.getCameraType().isFirstPerson();
    }

    /** Factor de zoom actual; 0 si no se marca en primera persona. */
    public static float getZoomFactor() {
        return isFirstPersonMarking() ? zoomFactor : 0f;
    }

    /** Magnitud del desplazamiento de la mira (grados). */
    public static float getShakeMagnitude() {
        return (float) Math.sqrt(yawOffset * yawOffset + pitchOffset * pitchOffset);
    }

    /** Desplazamiento de yaw de la mira. */
    public static float getShakeX() {
        return yawOffset;
    }

    /** Desplazamiento de pitch de la mira. */
    public static float getShakeY() {
        return pitchOffset;
    }

    /** ¿El desplazamiento supera SHAKE_ACTIVE_LIMIT marcando en primera persona? */
    public static boolean isShakeActive() {
        return isFirstPersonMarking() && getShakeMagnitude() > SHAKE_ACTIVE_LIMIT;
    }

    /**
     * Rotación de la dirección apuntada relativa a la cámara actual.
     * Null si no hay apuntado en primera persona.
     */
    public static Quaternionf getCameraRotation() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || !aimActive || !minecraft.options.getCameraType().isFirstPerson()) {
            return null;
        }
        float yRot = markActive ? markYaw : player.getYRot();
        float xRot = markActive ? markPitch : player.getXRot();
        Quaternionf marking = new Quaternionf()
                .rotationYXZ(Mth.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0f);
        Quaternionf camera = new Quaternionf(minecraft.gameRenderer.mainCamera().rotation());
        // Conjugating the camera and then applying the aim rotation gives the aim relative to the
        // current camera. This is the identity when the two match.
        return camera.conjugate().mul(marking);
    }

    /**
     * Rueda del ratón = zoom mientras se usa el rifle en primera persona.
     * Devuelve true si consume el scroll.
     */
    public static boolean adjustDistance(double scrollDelta) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() != null || scrollDelta == 0
                || !RifleMarkTracker.isUsingBoltRifle(minecraft.player)
                || !minecraft.options.getCameraType().isFirstPerson()) {
            return false;
        }
        // Each wheel step up multiplies by 0.85 and each step down divides by it. For example, 14
        // becomes 11.9 and then 10.1, before clamping.
        distance = Mth.clamp(scrollDelta > 0 ? distance * ZOOM_STEP : distance / ZOOM_STEP, MIN_DISTANCE, MAX_DISTANCE);
        return true;
    }

    /** Relación de tangentes entre el FOV mezclado y el último FOV apuntado; 1 si no se marca en primera persona. */
    public static float getFovScale() {
        if (lastShotFov <= 0 || !isFirstPersonMarking()) {
            return 1f;
        }
        // Ratio of tangents. With zoomFactor 0 the blended FOV equals lastShotFov and the ratio is
        // 1. With zoomFactor 1 it is tan(25°) over tan(lastShotFov/2).
        return (float) (Math.tan(Math.toRadians(getBlendedFov() * 0.5))
                / Math.tan(Math.toRadians(lastShotFov * 0.5)));
    }

    /** tan(mitad del FOV mezclado) cuando getFovScale() > 1.001; 0 en otro caso. */
    public static float getTanHalfFov() {
        return getFovScale() > 1.001f ? (float) Math.tan(Math.toRadians(getBlendedFov() * 0.5)) : 0f;
    }

    /** Mezcla entre el último FOV apuntado y BASE_FOV_DEG según zoomFactor. */
    private static float getBlendedFov() {
        return Mth.lerp(zoomFactor, lastShotFov, BASE_FOV_DEG);
    }

    /** Compensación por zoom (42 / distancia), limitada a [1, 12]. */
    public static float getDistanceCompensation() {
        // Compensation is 42 / distance. A distance of 14 gives 3, 40 gives 1.05, and 3 would give
        // 14 but is capped at 12.
        return Mth.clamp(14f * 3f / distance, 1f, 12f);
    }

    /**
     * Procesa el movimiento del ratón. Marcando: mueve el desplazamiento de la mira y
     * devuelve un delta nulo. Apuntando sin marca: escala el delta por el zoom.
     * En otro caso null (el ratón se procesa normalmente).
     */
    public static double[] applyLook(double dx, double dy) {
        Minecraft minecraft = Minecraft.getInstance();

        if (minecraft.gui.screen() != null || !isLocalMarking()) {
            // Aiming without a mark scales mouse input by zoomed FOV over the FOV setting. For
            // example, 14 at FOV 70 gives 0.2. follow is only true after savedDistance has been
            // set positive.
            return follow ? new double[]{dx * (savedDistance / minecraft.options.fov().get()),
                    dy * (savedDistance / minecraft.options.fov().get())} : null;
        }

        // La sensibilidad se escala con el zoom aplicado en primera persona.
        float sensitivity = minecraft.options.fov().get().floatValue();
        // In first person the offset speed scales with lastShotFov over the FOV setting, so a
        // narrower view moves the reticle more slowly.
        float compensation = minecraft.options.getCameraType().isFirstPerson() && lastShotFov > 0
                ? lastShotFov / sensitivity : 1f;
        yawOffset = Mth.wrapDegrees(yawOffset + (float) (dx * 0.15 * compensation));
        // The pitch offset is bounded so that markPitch plus the offset stays within ±89.9
        // degrees.
        pitchOffset = Mth.clamp(pitchOffset + (float) (dy * 0.15 * compensation),
                -89.9f - markPitch, 89.9f - markPitch);
        lastInputMillis = Util.getMillis();
        // A zero delta keeps the mouse from turning the player while marking. Only the offsets
        // move, and smoothLookAt drives the rotation.
        return new double[]{0, 0};
    }

    /**
     * Construye la pose de cámara para este frame; null deja la cámara normal.
     */
    public static CameraPose buildCameraPose(float delta) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) {
            reset();
            return null;
        }

        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        Vec3 eyePos = player.getEyePosition(delta);
        float baseFov = minecraft.options.fov().get().floatValue();
        boolean usingRifle = RifleMarkTracker.isUsingBoltRifle(player)
                && minecraft.gui.screen() == null;
        RifleMarkTracker.RifleMark mark = usingRifle
                ? RifleMarkTracker.getMark(player.getId()) : null;

        if (mark != null) {
            Vec3 targetPos = RifleMarkTracker.getMarkPosition(mark, delta);
            smoothLookAt(player, eyePos, targetPos);
            Vec3 toTarget = targetPos.subtract(eyePos);
            // Yaw is atan2(z, x) minus 90, so that yaw 0 faces +Z. Pitch is negated, so looking up
            // gives a negative value.
            markYaw = (float) (Mth.atan2(toTarget.z, toTarget.x) * 180.0 / Mth.PI) - 90f;
            markPitch = (float) -(Mth.atan2(toTarget.y, Math.sqrt(toTarget.x * toTarget.x
                    + toTarget.z * toTarget.z)) * 180.0 / Mth.PI);

            updateShake();
            float camYaw = markYaw + yawOffset;
            float camPitch = Mth.clamp(markPitch + pitchOffset, -89.9f, 89.9f);

            markActive = true;
            // These offsets are kept so computeRecoilPose can unwind them in third person after
            // the mark ends.
            markYawOffset = yawOffset;
            markPitchOffset = pitchOffset;
            releaseStart = -1;

            if (!firstPerson) {
                // Tercera persona: órbita alrededor del jugador mirando hacia la marca.
                follow = false;
                fadeInStart = -1;
                aimActive = false;
                blend = 0f;
                recoverActive = true;
                return buildOrbitPose(minecraft, player, eyePos, camYaw, camPitch, baseFov);
            }

            // Primera persona: zoom hacia la marca con transición de entrada.
            recoverActive = false;
            fadeOutStart = -1;
            if (fadeInStart < 0) {
                fadeInStart = Util.getMillis();
            }
            float alpha = Mth.clamp((Util.getMillis() - fadeInStart)
                    / (float) TRANSITION_IN_MS, 0f, 1f);
            // Smoothstep 3a² − 2a³. For example, 0.25 becomes 0.156 and 0.5 stays 0.5.
            alpha = alpha * alpha * (3f - 2f * alpha);
            // On the first frame this jumps straight to distance. After that it moves 30% of the
            // remaining gap each frame.
            savedDistance = savedDistance <= 0 ? distance
                    : Mth.lerp(0.30f, savedDistance, distance);
            float fov = Mth.lerp(alpha, baseFov, savedDistance);
            follow = false;
            aimActive = true;
            // El desplazamiento de la mira reduce el zoom hacia el FOV base.
            float persp = Mth.lerp(zoomFactor, baseFov, fov);
            lastShotFov = persp;
            lookVector = Vec3.directionFromRotation(camPitch, camYaw).scale(12);
            savedFov = persp;
            blend = 0f;
            return new CameraPose(eyePos, eyePos.add(lookVector), persp, 0);
        }

        // This runs only on the first frame without a mark. It clears the offsets and zoom and
        // starts the 250 ms third-person return.
        if (markActive) {
            markActive = false;
            yawOffset = 0f;
            pitchOffset = 0f;
            zoomFactor = 1f;
            releaseStart = Util.getMillis();
        }

        if (!firstPerson) {
            // Tercera persona sin marca: retorno suave tras soltarla.
            follow = false;
            fadeInStart = -1;
            aimActive = false;
            blend = 0f;
            return computeRecoilPose(minecraft, player, eyePos, baseFov, delta);
        }

        recoverActive = false;
        if (usingRifle) {
            // Primera persona sin marca: zoom siguiendo la vista del jugador.
            fadeOutStart = -1;
            if (fadeInStart < 0) {
                fadeInStart = Util.getMillis();
            }
            float alpha = Mth.clamp((Util.getMillis() - fadeInStart)
                    / (float) TRANSITION_IN_MS, 0f, 1f);
            alpha = alpha * alpha * (3f - 2f * alpha);
            savedDistance = savedDistance <= 0 ? distance
                    : Mth.lerp(0.30f, savedDistance, distance);
            float persp = Mth.lerp(alpha, baseFov, savedDistance);
            follow = true;
            aimActive = true;
            blend = 0f;
            lookVector = player.getViewVector(delta).scale(12);
            savedFov = persp;
            return new CameraPose(eyePos, eyePos.add(lookVector), persp, 0);
        }

        // Sin rifle: transición de salida hacia la vista normal.
        follow = false;
        fadeInStart = -1;
        if (!aimActive) {
            blend = 0f;
            return null;
        }
        if (fadeOutStart < 0) {
            fadeOutStart = Util.getMillis();
            blend = 1f;
        }
        float alpha = 1f - Mth.clamp((Util.getMillis() - fadeOutStart)
                / (float) TRANSITION_OUT_MS, 0f, 1f);
        // Con una cinemática activa la salida se corta a mitad de camino.
        if (alpha <= 0f || (CutsceneDirector.active() && alpha < 0.5f)
                || RifleFx.isShotInView()) {
            reset();
            return null;
        }
        alpha = alpha * alpha * (3f - 2f * alpha);
        // During exit, blend can only stay the same or drop, and once it reaches 0 it stays there.
        blend = blend > 0 ? Math.min(blend, alpha) : 0f;
        Vec3 wantedLook = player.getViewVector(delta).scale(12).lerp(lookVector, alpha);
        float persp = Mth.lerp(alpha, baseFov, savedFov);
        return new CameraPose(eyePos, eyePos.add(wantedLook), persp, 0);
    }

    /**
     * Decae el desplazamiento de la mira sin input y actualiza zoomFactor según su magnitud.
     */
    private static void updateShake() {
        long nowNanos = System.nanoTime();
        // dt real en segundos, limitado a 0.1 s; 0.016 s en el primer frame.
        float dt = lastShakeNanos == 0 ? 0.016f
                : Math.min(0.1f, (nowNanos - lastShakeNanos) / 1_000_000_000f);
        lastShakeNanos = nowNanos;

        // Decay runs only below 3 degrees of displacement and after SHAKE_IDLE_MS with no mouse
        // input. With a time constant of 0.12 s, 0.12 s of idle removes about 63%.
        if (getShakeMagnitude() < 3.0f && Util.getMillis() - lastInputMillis > SHAKE_IDLE_MS) {
            float decay = (float) Math.exp(-dt / 0.12f);
            yawOffset *= decay;
            pitchOffset *= decay;
        }

        // heat is 0 at a magnitude of 0.6 and 1 at 4.6. For example, 2.6 gives heat 0.5 and a
        // target of 0.5, which zoomFactor approaches with a 0.08 s time constant.
        float heat = Mth.clamp((getShakeMagnitude() - SHAKE_THRESHOLD) / SHAKE_RANGE, 0f, 1f);
        float targetFov = 1f - heat * heat * (3f - 2f * heat);
        zoomFactor += (targetFov - zoomFactor) * (1f - (float) Math.exp(-dt / 0.08f));
    }

    /**
     * Tercera persona tras soltar la marca: la órbita devuelve el desplazamiento de la
     * mira a cero en 250 ms.
     */
    private static CameraPose computeRecoilPose(Minecraft minecraft, LocalPlayer player, Vec3 eyePos, float baseFov, float delta) {
        if (!recoverActive || releaseStart < 0 || RifleFx.isShotInView()) {
            recoverActive = false;
            return null;
        }
        float fade = 1f - Mth.clamp((Util.getMillis() - releaseStart)
                / 250f, 0f, 1f);
        if (fade <= 0f) {
            recoverActive = false;
            return null;
        }
        float alpha = fade * fade * (3f - 2f * fade);
        float yaw = player.getViewYRot(delta) + markYawOffset * alpha;
        float pitch = Mth.clamp(player.getViewXRot(delta) + markPitchOffset * alpha, -89.9f, 89.9f);
        return buildOrbitPose(minecraft, player, eyePos, yaw, pitch, baseFov);
    }

    /**
     * Órbita de tercera persona: prueba 8 esquinas alrededor del ojo y se queda con la
     * menor distancia libre de bloques.
     */
    private static CameraPose buildOrbitPose(Minecraft minecraft, LocalPlayer player, Vec3 eyePos, float yaw, float pitch, float fov) {
        // The mirrored camera type turns the view around: yaw plus 180 and pitch negated.
        if (minecraft.options.getCameraType().isMirrored()) {
            yaw += 180f;
            pitch *= -1f;
        }
        Vec3 look = Vec3.directionFromRotation(pitch, yaw);
        double distance = player.getAttributeValue(Attributes.CAMERA_DISTANCE) * player.getScale();
        // The bits of i pick ±0.1 on each axis, giving the 8 corners of a 0.2-block cube. Taking
        // the shortest clear distance keeps every corner off blocks.
        for (int i = 0; i < 8; i++) {
            Vec3 start = eyePos.add(
                    ((i & 1) * 2 - 1) * 0.1,
                    ((i >> 1 & 1) * 2 - 1) * 0.1,
                    ((i >> 2 & 1) * 2 - 1) * 0.1);
            Vec3 end = start.subtract(look.scale(distance));
            BlockHitResult hit = player.level().clip(new ClipContext(
                    start, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.MISS) {
                distance = Math.min(distance, hit.getLocation().distanceTo(start));
            }
        }
        Vec3 position = eyePos.subtract(look.scale(distance));
        return new CameraPose(position, position.add(look), fov, 0);
    }

    /**
     * Gira el jugador hacia el objetivo con suavizado exponencial independiente de los FPS.
     */
    private static void smoothLookAt(LocalPlayer player, Vec3 eyePos, Vec3 target) {
        long now = System.nanoTime();
        // dt real en segundos, limitado a 0.1 s; 0.016 s en el primer frame.
        float dt = lastSmoothNanos == 0 ? 0.016f
                : Math.min(0.1f, (now - lastSmoothNanos) / 1_000_000_000f);
        lastSmoothNanos = now;

        Vec3 toTarget = target.subtract(eyePos);
        float targetYaw = (float) (Mth.atan2(toTarget.z, toTarget.x) * 180.0 / Mth.PI) - 90f;
        float targetPitch = (float) -(Mth.atan2(toTarget.y,
                Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z)) * 180.0 / Mth.PI);
        float lerpFactor = 1f - (float) Math.exp(-dt / SMOOTH_TIME);
        // wrapDegrees takes the short way round. For example, turning from 350 to 10 goes +20, not
        // −340.
        float newYaw = player.getYRot() + Mth.wrapDegrees(targetYaw - player.getYRot()) * lerpFactor;
        float newPitch = Mth.lerp(lerpFactor, player.getXRot(), targetPitch);

        player.setYRot(newYaw);
        player.setXRot(newPitch);
        // Setting the previous rotations too stops the renderer from interpolating back from the
        // old angle within the frame.
        player.yRotO = newYaw;
        player.xRotO = newPitch;
        player.setYHeadRot(newYaw);
    }

    private static void reset() {
        aimActive = false;
        fadeOutStart = -1;
        fadeInStart = -1;
        blend = 0f;
        follow = false;
        // Clearing the timestamps makes the next smoothing and shake step use 0.016 s instead of
        // the gap since the last aim.
        lastSmoothNanos = 0;
        lastShakeNanos = 0;
    }
}

package com.selvitec.ultrafast.client;

import com.selvitec.ultrafast.UltraFast;
import com.selvitec.ultrafast.network.ShakeScreenPayload;
import com.selvitec.ultrafast.network.SoundPayload;
import com.selvitec.ultrafast.network.SplashParticlePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side screen shake, sound playback and splash particles, driven by the payloads the
 * server sends.
 *
 * The shake is a decaying sine wave on the camera pitch and yaw.
 */
public final class ClientEffects {

    /**
     * Sound keys this client understands.
     */
    public static final String SOUND_BLAST = "blast";

    /**
     * One shared random source, used only for the splash particle velocities.
     */
    private static final RandomSource RANDOM = RandomSource.create();

    private static int shakeLeft;
    /**
     * Starts at 1 rather than 0 so the envelope division in tick() never divides by zero.
     */
    private static int shakeTotal = 1;
    private static float shakeStrength;

    private ClientEffects() {
    }

    // --- Screen shake -----------------------------------------------------------------------

    /** Starts a shake if the local player is within the payload's radius. */
    public static void shake(ShakeScreenPayload payload) {
        Player player = Minecraft.getInstance().player;
        if (player == null) return;

        Vec3 source = payload.position();
        double distance = player.position().distanceTo(source);
        // A distance exactly equal to the radius still passes and gives a strength of zero.
        if (distance > payload.radius()) {
            UltraFast.LOGGER.info("SELVITEC-ULTRAFAST shake ignored: {} blocks away, radius {}", distance,
                    payload.radius());
            return;
        }

        // Strength fades from full at the centre to nothing at the radius edge.
        double falloff = 1.0 - distance / Math.max(payload.radius(), 1.0e-6);
        // Durations below one tick become one, keeping shakeTotal at least 1. With radius 0 only a
        // player exactly at the source reaches here, and the 1e-6 floor keeps falloff at 1 instead
        // of 0/0.
        shakeTotal = Math.max(1, (int) payload.time());
        shakeLeft = shakeTotal;
        // Amplitude 50 at distance 5 with radius 10 gives falloff 0.5 and strength 50 * 0.5 * 0.01
        // = 0.25.
        shakeStrength = (float) (payload.amplitude() * falloff * 0.01);

        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST shake started: {} ticks, strength {} (distance {})", shakeTotal,
                shakeStrength, distance);
    }

    /** Advances the shake one tick. Called from the client tick event. */
    public static void tick() {
        // Zeroed on every idle tick so readers see no offset once a shake ends, not the last
        // tick's values.
        if (shakeLeft <= 0) {
            shakePitch = 0.0f;
            shakeYaw = 0.0f;
            return;
        }

        // Linear decay: with 20 total ticks, the envelope is 1.0 at the start and 0.05 on the last
        // active tick.
        float envelope = shakeLeft / (float) shakeTotal;
        // The phase steps 1.7 radians per tick. Yaw runs at 1.3 times that rate, so the two axes
        // drift out of step instead of moving together.
        float phase = shakeLeft * 1.7f;
        shakePitch = (float) Math.sin(phase) * shakeStrength * envelope;
        shakeYaw = (float) Math.cos(phase * 1.3f) * shakeStrength * envelope;
        shakeLeft--;
    }

    private static float shakePitch;
    private static float shakeYaw;

    public static float shakePitch() {
        return shakePitch;
    }

    public static float shakeYaw() {
        return shakeYaw;
    }

    /**
     * The camera's rotation, as (pitch, yaw), turned by this tick's shake, which is noted as
     * applied. Called by CameraShakeMixin each frame once the camera has taken its entity's view.
     */
    public static Vec2 shakeView(float pitch, float yaw) {
        noteApplied(shakePitch, shakeYaw);
        return new Vec2(pitch + shakePitch, yaw + shakeYaw);
    }

    // --- Shader-facing -----------------------------------------------------------------------

    private static float appliedPitch;
    private static float appliedYaw;

    /**
     * Records the shake applied this frame, so an effect driven by the camera can move with
     * it.
     */
    public static void noteApplied(float pitch, float yaw) {
        // Kept until the next call, so a reader between frames sees the previous frame's values.
        appliedPitch = pitch;
        appliedYaw = yaw;
    }

    public static float appliedPitch() {
        return appliedPitch;
    }

    public static float appliedYaw() {
        return appliedYaw;
    }

    // --- Sound -------------------------------------------------------------------------------

    /**
     * Plays the sound named by {@link SoundPayload#key()}; unknown keys are logged and skipped.
     */
    public static void sound(SoundPayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        SoundEvent event = switch (payload.key()) {
            case SOUND_BLAST -> SoundEvents.GENERIC_EXPLODE.value();
            default -> null;
        };
        if (event == null) {
            UltraFast.LOGGER.info("SELVITEC-ULTRAFAST sound skipped: unknown key {}", payload.key());
            return;
        }

        Vec3 pos = payload.pos();
        // The final false plays the sound at once, without a delay for distance from the listener.
        level.playLocalSound(pos.x, pos.y, pos.z, event, SoundSource.PLAYERS, payload.volume(), payload.pitch(), false);
        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST sound {} played at {}", payload.key(), pos);
    }

    // --- Splash ------------------------------------------------------------------------------

    /**
     * Bursts 12 Effect particles above the payload's block, tinted with the payload's colour.
     */
    public static void splash(SplashParticlePayload payload) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;

        ColorParticleOption particle = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, payload.color());
        // Centred on the block in x and z, and one block up, which is the top face.
        double x = payload.pos().getX() + 0.5;
        double y = payload.pos().getY() + 1.0;
        double z = payload.pos().getZ() + 0.5;

        for (int i = 0; i < 12; i++) {
            // A little sideways drift and a gentle float upward.
            double ox = (RANDOM.nextDouble() - 0.5) * 0.4;
            double oy = RANDOM.nextDouble() * 0.3;
            double oz = (RANDOM.nextDouble() - 0.5) * 0.4;
            level.addParticle(particle, x, y, z, ox, oy, oz);
        }

        UltraFast.LOGGER.info("SELVITEC-ULTRAFAST splash of 12 particles at {} colour {}", payload.pos(),
                Integer.toHexString(payload.color()));
    }
}

package com.selvitec.client.creature.model;

import com.selvitec.creature.chain.ChainFrame;
import com.selvitec.creature.chain.VerletChain;
import com.selvitec.creature.cliffwyrm.CliffWyrmEntity;

/**
 * The swing of a cliff wyrm's tail: a chain of joints trailing back from its body, simulated in
 * the world so the tail lags and sways as the wyrm banks and turns, and read back as the bend of
 * each tail segment.
 */
public class ChainPhysics {
    /** Tail segments, and the length of each in blocks. */
    public static final int SEGMENTS = 8;
    static final double SEGMENT_LENGTH = 0.6;

    private final CliffWyrmEntity wyrm;
    private final VerletChain chain = new VerletChain(SEGMENTS + 1, 0.02F, 0.15F, 0.3F, 0.8F, 2);
    private final double[] world = new double[3 * (SEGMENTS + 1)];
    private final double[] model = new double[3 * (SEGMENTS + 1)];
    private float lastTime = Float.NaN;

    public ChainPhysics(CliffWyrmEntity wyrm) {
        this.wyrm = wyrm;
    }

    /**
     * Steps the tail to {@code time} and writes each segment's bend (yaw, pitch) into
     * {@code pose} at 2 * segment.
     */
    public void update(float time, float bodyYaw, float[] pose) {
        double yRad = Math.toRadians(180.0F - bodyYaw);
        double cosY = Math.cos(yRad), sinY = Math.sin(yRad);
        // At rest the tail runs straight back from the hips.
        for (int i = 0; i <= SEGMENTS; i++) {
            ChainFrame.toWorld(world, 3 * i, 0, 0.5, 1.0 + i * SEGMENT_LENGTH, wyrm.getX(), wyrm.getY(), wyrm.getZ(), cosY, sinY);
            chain.setOrigin(i, world[3 * i], world[3 * i + 1], world[3 * i + 2]);
        }
        if (!chain.isStarted() || Float.isNaN(lastTime)) {
            chain.start();
        } else if (time > lastTime) {
            chain.step(time - lastTime);
        }
        lastTime = time;
        for (int i = 0; i <= SEGMENTS; i++) {
            ChainFrame.toModel(model, 3 * i, chain.x(i), chain.y(i), chain.z(i), wyrm.getX(), wyrm.getY(), wyrm.getZ(), cosY, sinY);
        }
        double prevYaw = 0, prevPitch = 0;
        for (int i = 0; i < SEGMENTS && 2 * i + 1 < pose.length; i++) {
            double dx = model[3 * i + 3] - model[3 * i];
            double dy = model[3 * i + 4] - model[3 * i + 1];
            double dz = model[3 * i + 5] - model[3 * i + 2];
            double yaw = Math.atan2(dx, dz);
            double pitch = -Math.atan2(dy, Math.sqrt(dx * dx + dz * dz));
            // Each segment is turned relative to the one before it.
            pose[2 * i] = (float) (yaw - prevYaw);
            pose[2 * i + 1] = (float) (pitch - prevPitch);
            prevYaw = yaw;
            prevPitch = pitch;
        }
    }
}

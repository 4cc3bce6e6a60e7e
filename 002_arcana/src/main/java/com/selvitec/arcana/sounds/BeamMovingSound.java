/*
 * Plays a looping beam sound whose volume does not fade with the listener's distance and whose
 * pitch and volume are recomputed every tick instead. Each tick it rebuilds the beam as a line
 * segment from the entity's position, stored pitch, yaw and length. It then measures the distance
 * from a point one block above the player's position to that segment. Pitch and volume are set
 * from the beam and sphere sizes and that distance, and the sound stops once the beam entity is no
 * longer alive.
 */
package com.selvitec.arcana.sounds;

import com.selvitec.arcana.config.MTConfig;
import com.selvitec.arcana.entity.arcane_circle.MysticStaffBeamArcaneCircleEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class BeamMovingSound extends AbstractTickableSoundInstance {

    private final Player player;
    private final MysticStaffBeamArcaneCircleEntity beam;

    public BeamMovingSound(Player player, MysticStaffBeamArcaneCircleEntity beam) {
        super(ModSounds.BEAM_TWINKLE.get(), SoundSource.NEUTRAL, RandomSource.create());
        this.player = player;
        this.beam = beam;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.looping = true;
        this.delay = 0;
        // Starts almost silent so nothing is heard before the first tick sets a volume from the
        // beam's sizes and distance.
        this.volume = 0.001F;
        this.lastvolume = 0.001F;

    }

    public void tick() {
        if(beam.isAlive()) {
            float f = beam.getBeamLength();
            float f1 = beam.getRotationPitch();
            float f2 = beam.getRotationYaw();
            // Turns the beam's stored pitch and yaw into the angles Vec3.directionFromRotation
            // expects; the normalized result scaled by the beam length gives the far end.
            Vec3 look = Vec3.directionFromRotation(90 - f1, 360 - f2 + 180).normalize();
            Vec3 beamStart = beam.position();
            Vec3 beamEnd = beamStart.add(look.scale(f));
            double distance = distanceToLine(beamStart,beamEnd,player.position().add(new Vec3(0,1,0)));

            lastvolume = volume;

            // Past 128 blocks the sound is muted and pitch keeps its previous value.
            if (distance > 128){
                volume = 0.0F;
            } else {
                // Worked example: sphere size 0.7 gives 0.3 + 0.4 = 0.7, and beam size 0.7 adds
                // 0.4 more, for a pitch of 1.1.
                pitch = 0.3F + 0.4F*beam.getSphereSize()/0.7F;
                pitch += beam.getBeamSize()*0.4F/0.7F;
                // With both sizes 0.7, the base is 0.14; at distance 4 the volume is 0.14, at
                // distance 2 it is 0.28, and a distance of 0 gives infinity, which the min clamps
                // to 1.
                volume = (float) Math.min((beam.getSphereSize()*0.1f + beam.getBeamSize()*0.1f)*(4.0/distance),1);
                volume *= MTConfig.MYSTIC_STAFF_BEAM_VOLUME_FACTOR;
            }
        } else {
            this.stop();
        }
    }

    private float lastvolume = 0F;

    /**
     * Returns the distance from target to the segment pos1–pos2. A zero-length segment falls back
     * to the distance to pos1. Otherwise the target is projected onto the infinite line, and the
     * nearer endpoint is used when the projection lies outside the segment.
     */
    public double distanceToLine(Vec3 pos1, Vec3 pos2, Vec3 target) {
        Vec3 line = pos1.subtract(pos2);

        if (line.lengthSqr() == 0F) {
            return target.distanceTo(pos1);
        }
        // Projection of target onto the line through pos1 with direction pos1 - pos2.
        Vec3 diffrence = pos1.subtract(line.scale(pos1.subtract(target).dot(line)/line.dot(line)));

        double diff1 = diffrence.distanceToSqr(pos1);
        double diff2 = diffrence.distanceToSqr(pos2);
        double difftotal = pos1.distanceToSqr(pos2);

        // Squared distances are compared: if the projection is farther from one end than the whole
        // segment length, it lies past the other end, so that end is the closest point.
        if (diff1 > difftotal) {
            return target.distanceTo(pos2);
        } else if (diff2 > difftotal) {
            return target.distanceTo(pos1);
        } else {
            return target.distanceTo(diffrence);
        }

    }
}

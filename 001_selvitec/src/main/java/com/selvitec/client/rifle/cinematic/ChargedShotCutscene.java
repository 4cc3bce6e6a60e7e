package com.selvitec.client.rifle.cinematic;

import com.selvitec.client.cinematic.CameraPose;
import com.selvitec.client.cinematic.Cutscene;
import com.selvitec.client.cinematic.Shot;
import com.selvitec.client.cinematic.Subject;
import com.selvitec.client.rifle.fx.RifleShotEffect;
import com.selvitec.client.rifle.lib.RifleSkillInfo;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The charged bolt's cutscene: the camera orbits in around the shooter,
 * easing in as the shot progresses.
 */
public final class ChargedShotCutscene {
    private ChargedShotCutscene() {}

    /** Length of the cut, in ticks. */
    private static final int CUT_END_TICK = 14;
    /** Shot progress at which the camera starts easing in. */
    private static final float EASE_START = 0.18F;
    /** Span of shot progress over which the camera eases in. */
    private static final float EASE_SPAN = 0.52F;

    public static Cutscene chargedShot(Subject shooter, RifleShotEffect shot) {
        var info = RifleSkillInfo.SKILL;
        var feet = shooter.feet(1f);
        var eye = feet.add(0, 1.25, 0);
        var look = shooter.forward();
        // Right vector from look x up; falls back to +X when looking straight up or down.
        var right = look.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1e-6) right = new Vec3(1, 0, 0);
        right = right.normalize();
        // Left-handed shooters get a mirrored orbit and camera roll.
        var sideD = isShooterLeftHanded(shot) ? -1f : 1f;
        var side = right.scale(sideD);

        var c = Shot.cut(0, CUT_END_TICK, (subj, pt, r) -> {
            float progress = shot.getProgress(pt);
            // t stays 0 until progress 0.18 and reaches 1 at 0.70; progress 0.44 gives t = 0.5.
            float t = Mth.clamp((progress - EASE_START) / EASE_SPAN, 0f, 1f);
            // Cubic ease-out, so the move is fast early and settles late; t = 0.5 gives 0.875.
            float ease = 1f - (1f - t) * (1f - t) * (1f - t);
            var skel = subj.feet(pt);
            // Offset the shooter has moved since the cut was built. The focus follows 30% of it at
            // first and 70% once eased in.
            var delta = skel.subtract(feet);
            // The angle is measured from the look direction. At 118 degrees the camera sits behind
            // and to the side; at 82 degrees it is slightly ahead.
            double startAngle = Math.toRadians(Mth.lerp(ease, 118f, 82f));
            double radius = Mth.lerp(ease, 3.6f, 4.4f);
            var focus = eye.add(look.scale(0.6)).add(delta.scale(0.3 + 0.4 * ease));
            var pos = focus.add(look.scale(Math.cos(startAngle) * radius))
                    .add(side.scale(Math.sin(startAngle) * radius))
                    .add(0, Mth.lerp(ease, -0.50f, -0.25f), 0);
            var lookAt = focus.add(look.scale(0.3)).add(0, 0.1, 0);
            // The field of view widens from 50 to 58 while the roll settles from 6 to 1.5 degrees,
            // signed by handedness.
            return new CameraPose(pos, lookAt,
                    Mth.lerp(ease, 50f, 58f),
                    sideD * Mth.lerp(ease, 6f, 1.5f));
        });
        return new Cutscene(shooter, "Bolt Rifle", "Charged Bolt", info.color(), 0, List.of(c))
                .clock(shot::getTicks)
                .priority(2)
                .hardCut();
    }

    private static boolean isShooterLeftHanded(RifleShotEffect shot) {
        var level = Minecraft.getInstance().level;
        // With no level, or a shooter that isn't a living entity, the right-handed layout is used.
        if (level == null || !(level.getEntity(shot.payload.shooter()) instanceof LivingEntity le)) return false;
        return le.getMainArm() == HumanoidArm.LEFT;
    }
}

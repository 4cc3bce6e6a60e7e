/*
 * While a living entity on the client has the RAGE effect, each call spawns three red lightning
 * particles around its eyes.
 */
package com.selvitec.arcana.client;

import com.selvitec.arcana.potion.ModEffects;
import com.selvitec.arcana.render.particle.ModParticles;
import com.selvitec.arcana.util.EffectUtil;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class MistmotherClientEffect {
    public static void mistmotherParticlesLivingUpdate(LivingEntity player) {
        if(player.level().isClientSide() && EffectUtil.hasBuff(player, ModEffects.RAGE.getDelegate())) {
            Vec3 v = player.getEyePosition(1);
            RandomSource rand = player.getRandom();
            // Each offset is the X unit vector turned by a random yaw, scaled by -0.5 to -0.4 so
            // it points away from that yaw, and lowered by up to one block. The yaw is also passed
            // to the particle as its first speed argument.
            Vec3 q = new Vec3(1, 0, 0);
            float yaw = rand.nextInt(360);
            q = q.yRot(org.joml.Math.toRadians(yaw)).scale(-0.5 + rand.nextFloat() * 0.1).add(0, -rand.nextFloat(), 0);
            // v is not reset between particles, so the second and third offsets add onto the
            // previous particle's position rather than the eye position.
            v = v.add(q);
            player.level().addParticle(ModParticles.RED_LIGHTNING.get(), v.x, v.y, v.z, yaw, 0, 0);
            q = new Vec3(1, 0, 0);
            yaw = rand.nextInt(360);
            q = q.yRot(org.joml.Math.toRadians(yaw)).scale(-0.5 + rand.nextFloat() * 0.1).add(0, -rand.nextFloat(), 0);
            v = v.add(q);
            player.level().addParticle(ModParticles.RED_LIGHTNING.get(), v.x, v.y, v.z, yaw, 0, 0);
            q = new Vec3(1, 0, 0);
            yaw = rand.nextInt(360);
            q = q.yRot(org.joml.Math.toRadians(yaw)).scale(-0.5 + rand.nextFloat() * 0.1).add(0, -rand.nextFloat(), 0);
            v = v.add(q);
            player.level().addParticle(ModParticles.RED_LIGHTNING.get(), v.x, v.y, v.z, yaw, 0, 0);
        }
    }
}

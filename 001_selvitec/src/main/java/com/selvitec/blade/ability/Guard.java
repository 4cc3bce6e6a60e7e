package com.selvitec.blade.ability;

import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.state.BladeState;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Guard: a holder using its blade blocks damage that comes from in front, and sends a blocked
 * projectile back.
 */
final class Guard {
    private Guard() {}

    /** Cosine of the half-angle of the guarded front: 90° either side. */
    static final double FRONT = 0.0;

    static void init() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!entity.isUsingItem() || !BladeState.has(entity.getUseItem())) return true;
            if (BladeState.of(entity.getUseItem()).isBroken()) return true;
            Vec3 from = source.getSourcePosition();
            // Damage without a place (falls, starving, magic) cannot be parried.
            if (from == null) return true;
            Vec3 toSource = from.subtract(entity.position()).multiply(1, 0, 1);
            Vec3 look = entity.getLookAngle().multiply(1, 0, 1);
            if (toSource.lengthSqr() < 1.0E-6 || toSource.normalize().dot(look.normalize()) < FRONT) return true;
            Entity direct = source.getDirectEntity();
            if (direct instanceof Projectile) {
                ArrowReflector.doReflect(direct, entity);
            }
            BladeAbilities.setMainHandCombo(entity, s -> ComboState.GUARD);
            BladeAbilities.playNotify(entity, SoundEvents.PLAYER_ATTACK_NODAMAGE, SoundSource.PLAYERS, 0.8F, 1.4F);
            return false;
        });
    }
}

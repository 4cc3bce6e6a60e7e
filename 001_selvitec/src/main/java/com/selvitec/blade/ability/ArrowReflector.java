/*
 * Turns projectiles near an entity holding a blade back along a new heading. `doTicks` checks the
 * tick count of the item in use against the active window of the current combo state, collects
 * nearby reflectable entities through `TargetSelector`, and hands those the holder does not own to
 * `doReflect`. `doReflect` aims each one at the blade's target entity, or at a point ten blocks
 * along the holder's view, then relaunches it without gravity.
 */
package com.selvitec.blade.ability;

import com.selvitec.blade.combat.TargetSelector;
import com.selvitec.blade.combo.BladeActions;
import com.selvitec.blade.combo.ComboState;
import com.selvitec.blade.state.BladeState;
import com.selvitec.blade.util.TimeValueHelper;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ArrowReflector {
    public static boolean isMatch(Entity arrow, Entity attacker) {
        // Any `Projectile` qualifies; the attacker argument is not consulted.
        if (arrow == null) return false;
        else if (arrow instanceof Projectile) return true;
        return false;
    }

    public static void doReflect(Entity arrow, Entity attacker) {
        if (isMatch(arrow, attacker)) {
            arrow.hurtMarked = true;
            if (attacker != null) {
                Vec3 dir = attacker.getLookAngle();
                if (attacker instanceof LivingEntity) {
                    ItemStack stack = ((LivingEntity) attacker).getMainHandItem();
                    if (!stack.isEmpty() && BladeState.has(stack)) {
                        BladeState s = BladeState.of(stack);
                        Entity target = s.getTargetEntity(attacker.level());
                        // With a target, the projectile aims at the target's eyes. Without one, it
                        // aims at a point 10 blocks ahead of the attacker's eyes.
                        if (target != null) dir = target.getEyePosition(1).subtract(arrow.position()).normalize();
                        else dir = attacker.getLookAngle().scale(10).add(attacker.getEyePosition(1)).subtract(arrow.position()).normalize();
                    }
                }
                // A holder without a blade leaves `dir` as the raw look vector.
                arrow.setDeltaMovement(dir);
                ((Projectile) arrow).shoot(dir.x, dir.y, dir.z, 1.1f, 0.5f);
                arrow.setNoGravity(true);
                if(arrow instanceof AbstractArrow){
                    ((AbstractArrow)arrow).setCritArrow(true);
                }
            }
        }
    }

    public static void doTicks(LivingEntity attacker) {
        ItemStack stack = attacker.getMainHandItem();
        if (!stack.isEmpty() && BladeState.has(stack)) {
            BladeState s = BladeState.of(stack);
            int ticks = attacker.getTicksUsingItem();
            if (ticks != 0) {
                ComboState old = BladeActions.getComboSeq(s);
                ComboState current = BladeActions.resolvCurrentComboState(s, attacker);
                // When the resolved state differs from the stored one, the previous state's
                // timeout, converted to ticks, is subtracted from the use count.
                if (old != current) ticks -= TimeValueHelper.getTicksFromMSec(old.getTimeoutMS());
                // The window is the state's frame span converted to ticks and divided by its
                // speed. Speed 2, for example, halves the window.
                double period = TimeValueHelper.getTicksFromFrames(current.getEndFrame() - current.getStartFrame()) * (1f / current.getSpeed());
                if (ticks < period) {
                    List<Entity> founds = TargetSelector.getReflectableEntitiesWithinAABB(attacker);
                    founds.stream()
                            .filter(e -> e instanceof Projectile && ((Projectile) e).getOwner() != attacker)
                            .forEach(e->doReflect(e,attacker));
                }
            }
        }
    }
}

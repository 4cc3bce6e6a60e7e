package com.selvitec.blade.combat;

import com.selvitec.blade.attach.BladeAttachments;
import com.selvitec.mixin.MobAccessor;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Stuns mobs hit by blade arts: for {@link #STUN_TICKS} they neither move, look nor attack.
 */
public final class StunManager {
    /** How long one stun lasts. */
    public static final int STUN_TICKS = 10;

    private StunManager() {}

    public static void setStun(LivingEntity target) {
        long now = target.level().getGameTime();
        BladeAttachments.mobEffect(target).setStunTimeout(now + STUN_TICKS);
        // Holds the target where it was hit for the rest of this tick too.
        target.setDeltaMovement(target.getDeltaMovement().multiply(0, 1, 0));
    }

    public static boolean isStunned(LivingEntity entity) {
        return BladeAttachments.mobEffect(entity).isStunned(entity.level().getGameTime());
    }

    /** Gives every loaded mob the top-priority goal that holds it while stunned. */
    public static void onEntityLoad(Entity entity) {
        if (entity instanceof Mob mob) {
            ((MobAccessor) mob).selvitec$getGoalSelector().addGoal(-1, new StunGoal(mob));
        }
    }

    /** Takes every control flag from the mob's other goals while it is stunned. */
    static final class StunGoal extends Goal {
        private final Mob mob;

        StunGoal(Mob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP, Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            return isStunned(mob);
        }

        @Override
        public void start() {
            mob.getNavigation().stop();
        }
    }
}

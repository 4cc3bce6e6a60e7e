// Stand-in for Minecraft's BehaviorUtils: helpers shared by mob behaviours.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;

public final class BehaviorUtils {
    private BehaviorUtils() {
    }

    /** Whether the entity has a clear line of sight to the target. */
    public static boolean canSee(LivingEntity entity, LivingEntity target) {
        return entity.hasLineOfSight(target);
    }
}

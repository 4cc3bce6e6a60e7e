// Stand-in for Minecraft's TeleportTransition: where an entity goes, in which level, facing how, and what happens after.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 PostTeleportTransition postTeleportTransition) {
    public static final PostTeleportTransition DO_NOTHING = entity -> { };

    /** What runs once the entity has arrived. */
    @FunctionalInterface
    public interface PostTeleportTransition {
        void onTransition(Entity entity);
    }
}

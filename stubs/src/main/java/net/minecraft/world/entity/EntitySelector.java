// Stand-in for Minecraft's EntitySelector: common entity filters.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Entity> NO_SPECTATORS = e -> !e.isSpectator();
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = Entity::isAlive;

    private EntitySelector() {}

    public static java.util.function.Predicate<Entity> pushableBy(Entity pusher) {
        // Team collision rules are skipped, unlike Minecraft.
        return e -> e != pusher && !e.isSpectator() && e.isPushable() && !pusher.isPassengerOfSameVehicle(e);
    }
}

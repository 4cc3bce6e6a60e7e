// Stand-in for Minecraft's EntityEvent: the ids of entity events the mods broadcast.
package net.minecraft.world.entity;

public final class EntityEvent {
    public static final byte DEATH = 3;
    public static final byte POOF = 60;

    private EntityEvent() {}
}

// Stand-in for Minecraft's PathComputationType: the kind of mob moving through a block when it plans a path.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND, WATER, AIR
}

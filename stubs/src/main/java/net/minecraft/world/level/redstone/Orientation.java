// Stand-in for Minecraft's redstone Orientation: the direction a neighbour update travels; the stand-in does not use it.
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

public record Orientation(Direction front, Direction up) {
}

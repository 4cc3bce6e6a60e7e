// Stand-in for Minecraft's PatrolSpawner: the overworld's spawner of pillager patrols; it spawns nothing here.
package net.minecraft.world.level.levelgen;

public class PatrolSpawner implements net.minecraft.world.level.CustomSpawner {
}

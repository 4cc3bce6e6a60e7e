// Stand-in for Minecraft's VillageSiege: the overworld's spawner of zombie sieges of villages; it spawns nothing here.
package net.minecraft.world.entity.ai.village;

public class VillageSiege implements net.minecraft.world.level.CustomSpawner {
}

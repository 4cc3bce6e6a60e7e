// Stand-in for Minecraft's CatSpawner: the overworld's spawner of cats in villages and huts; it spawns nothing here.
package net.minecraft.world.entity.npc;

public class CatSpawner implements net.minecraft.world.level.CustomSpawner {
}

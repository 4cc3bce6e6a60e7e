// Stand-in for Minecraft's PhantomSpawner: the overworld's spawner of phantoms at night over sleepless players; it spawns nothing here.
package net.minecraft.world.level.levelgen;

public class PhantomSpawner implements net.minecraft.world.level.CustomSpawner {
}

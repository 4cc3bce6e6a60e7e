// Stand-in for Minecraft's SpawnGroupData: what the first of a spawned group hands to the rest.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}

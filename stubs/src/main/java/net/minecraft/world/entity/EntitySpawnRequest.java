// Stand-in for Minecraft's EntitySpawnRequest: why an entity is being made, and whether its position is trusted.
package net.minecraft.world.entity;

public record EntitySpawnRequest(EntitySpawnReason reason, boolean trustPosition) {
}

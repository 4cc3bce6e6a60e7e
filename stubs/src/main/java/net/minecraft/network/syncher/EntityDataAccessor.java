// Stand-in for Minecraft's EntityDataAccessor: the slot of one synced value in an entity class.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}

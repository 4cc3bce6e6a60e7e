// Stand-in for Minecraft's EquipmentAsset: the key type naming the model a worn item is drawn with.
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}

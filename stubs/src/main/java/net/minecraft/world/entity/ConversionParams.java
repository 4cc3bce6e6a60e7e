// Stand-in for Minecraft's ConversionParams: how a mob turns into another (keep equipment, keep team).
package net.minecraft.world.entity;

public record ConversionParams(Mob from, boolean keepEquipment, boolean preserveCanPickUpLoot) {
    public static ConversionParams single(Mob from, boolean keepEquipment, boolean preserveCanPickUpLoot) {
        return new ConversionParams(from, keepEquipment, preserveCanPickUpLoot);
    }
}
